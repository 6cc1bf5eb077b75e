/*
 * Opens the scan screen from Home's title bar with camera permission granted and a back-facing
 * camera registered. It fires the surface-created callbacks so the capture helper opens the
 * camera, then feeds that camera one synthetic NV21 preview frame showing the QR code of a course
 * link. The test checks that the scan screen finishes with RESULT_OK and the scanned text. It also
 * checks that Home then opens the course screen with the id taken from the link.
 */
package com.huawei.common.business.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.king.zxing.CaptureHelper;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.soltenex.mobile.testing.AppDriver;
import org.soltenex.mobile.testing.Portal;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/** Home's scan button; the camera sees a QR code; the scan screen hands its text back and the screen it names opens. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobTest {
    /**
     * The path segment between courses/ and /about is the course id asserted at the end.
     */
    private static final String LINK = "https://portal.example.com/courses/course-v1:Soltenex+CLOUD101/about";

    @BeforeClass
    public static void startPortal() {
        Portal.start();
    }

    @Test
    public void aScannedCourseLinkOpensTheCourse() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registered as camera 0 and back-facing, so the scanner has a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        AppDriver app = AppDriver.home("alice");
        for (CommonTitleBar bar : AppDriver.views(app.current().getWindow().getDecorView(), CommonTitleBar.class)) {
            // Only the toolbar's title bar is clicked; its left image button opens the scan
            // screen.
            if (bar.getId() == org.soltenex.mobile.R.id.toolbar) bar.getLeftImageButton().performClick();
        }
        app.settle();
        Activity scan = app.current();
        assertEquals(ScanActivity.class, scan.getClass());
        SurfaceView surface = scan.findViewById(com.huawei.common.base.R.id.surface_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Loops over a copy, so a callback that changes the holder's callback list does not
        // disturb the loop.
        for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) c.surfaceCreated(holder);

        Camera camera = camera(scan);
        // The frame is built at the camera's configured preview size, since the NV21 byte layout
        // depends on width and height.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(LINK, size.width, size.height));
        // Decoding may finish on another thread, so settling repeats up to 20 times until the
        // screen finishes.
        for (int i = 0; i < 20 && !scan.isFinishing(); i++) app.settle();

        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        String result = shadowOf(scan).getResultIntent().getStringExtra("result");
        assertEquals(LINK, result);

        // the home screen opens what the code names
        assertEquals("com.ralmeren.mcourse.views.introduce.activity.CourseIntroduceActivity", app.current().getClass().getName());
        // The course id comes from the scanned link's path.
        assertEquals("course-v1:Soltenex+CLOUD101", app.current().getIntent().getStringExtra("edxCourseId"));
    }

    private static Camera camera(Activity scan) throws Exception {
        // captureHelper is private, so reflection reads it to reach the Camera the helper opened.
        Field f = ScanActivity.class.getDeclaredField("captureHelper");
        f.setAccessible(true);
        return ((CaptureHelper) f.get(scan)).getCameraManager().getOpenCamera().getCamera();
    }

    /** An NV21 preview frame of the given size showing the QR code of the text, black on white. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The code fills the shorter side less 20, leaving a 10-pixel white margin on each end of
        // that axis. For a 640x480 preview, side is 460, left is 90 and top is 10.
        int side = Math.min(width, height) - 20;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds width*height luma bytes followed by half as many interleaved chroma bytes.
        // For 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // Luma 255 is white; the chroma fill of 128 is neutral, so the frame has no colour.
        Arrays.fill(nv21, (byte) 255);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Only the luma plane is written: each dark module becomes 0 at row (top + y),
                // column (left + x).
                if (qr.get(x, y)) nv21[(top + y) * width + left + x] = 0;
            }
        }
        return nv21;
    }
}
