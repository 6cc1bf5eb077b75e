package com.ralmeren.mexam;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * The device's camera in the exam's photo checks: android.hardware.Camera as Robolectric's ShadowCamera has it (cameras
 * added with ShadowCamera.addCameraInfo, preview on the SurfaceHolder), except that takePicture hands the JPEG
 * callback a JPEG shot, as a real camera does (the stock shadow hands an empty array).
 */
@Implements(Camera.class)
public class ShadowJpegCamera extends ShadowCamera {
    /** The sensor's picture size, landscape as camera sensors are. */
    static final int SHOT_WIDTH = 1280;
    static final int SHOT_HEIGHT = 720;

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) shutter.onShutter();
        if (raw != null) raw.onPictureTaken(null, camera);
        if (jpeg != null) jpeg.onPictureTaken(shot(), camera);
    }

    /** A shot of a card on a desk: a light card with dark lines in the middle of a grey frame. */
    static byte[] shot() {
        BufferedImage image = new BufferedImage(SHOT_WIDTH, SHOT_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x80, 0x80, 0x80));
        g.fillRect(0, 0, SHOT_WIDTH, SHOT_HEIGHT);
        g.setColor(new Color(0xB8, 0xD4, 0xEE));
        g.fillRect(SHOT_WIDTH / 8, SHOT_HEIGHT / 8, SHOT_WIDTH * 3 / 4, SHOT_HEIGHT * 3 / 4);
        g.setColor(Color.DARK_GRAY);
        for (int y = SHOT_HEIGHT / 4; y < SHOT_HEIGHT * 3 / 4; y += 40) g.fillRect(SHOT_WIDTH / 4, y, SHOT_WIDTH / 2, 12);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
