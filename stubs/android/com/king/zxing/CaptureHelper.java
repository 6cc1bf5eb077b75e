// Stand-in for zxing-lite 1.x (com.king.zxing.CaptureHelper): runs a QR/barcode scan for an activity. It opens the
// camera through CameraManager when the SurfaceView's surface exists and the activity resumes, decodes preview frames
// one by one with ZXing (com.google.zxing:core) on a worker thread until one decodes, then beeps/vibrates if asked and
// hands the text to the OnCaptureCallback; if that does not handle it, the text goes back to the activity's caller as
// the result extra "SCAN_RESULT". Pinch gestures zoom the camera.
package com.king.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.king.zxing.camera.CameraManager;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CaptureHelper implements SurfaceHolder.Callback {
    private static final String TAG = "CaptureHelper";
    public static final String SCAN_RESULT = "SCAN_RESULT";

    private final Activity activity;
    private final SurfaceView surfaceView;
    private final ViewfinderView viewfinderView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SurfaceHolder surfaceHolder;
    private CameraManager cameraManager;
    private ExecutorService decodeExecutor;
    private MultiFormatReader reader;
    private OnCaptureCallback onCaptureCallback;
    private boolean hasSurface;
    private boolean scanning;
    private boolean supportLuminanceInvert;
    private boolean vibrate;
    private float lastPointerDistance;

    public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.viewfinderView = viewfinderView;
    }

    public CaptureHelper supportLuminanceInvert(boolean supportLuminanceInvert) {
        this.supportLuminanceInvert = supportLuminanceInvert;
        return this;
    }

    public CaptureHelper vibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    public CaptureHelper setOnCaptureCallback(OnCaptureCallback callback) {
        this.onCaptureCallback = callback;
        return this;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public void onCreate() {
        surfaceHolder = surfaceView.getHolder();
        hasSurface = false;
        cameraManager = new CameraManager(activity);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader = new MultiFormatReader();
        reader.setHints(hints);
        decodeExecutor = Executors.newSingleThreadExecutor();
    }

    public void onResume() {
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    public void onPause() {
        scanning = false;
        cameraManager.stopPreview();
        cameraManager.closeDriver();
        if (!hasSurface) {
            surfaceHolder.removeCallback(this);
        }
    }

    public void onDestroy() {
        scanning = false;
        if (decodeExecutor != null) {
            decodeExecutor.shutdownNow();
        }
    }

    /** Two-finger pinch zooms the camera in or out; returns true while it handles the gesture. */
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2 || cameraManager == null || !cameraManager.isOpen()) {
            return false;
        }
        float distance = pointerDistance(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                lastPointerDistance = distance;
                return true;
            case MotionEvent.ACTION_MOVE:
                Camera camera = cameraManager.getOpenCamera().getCamera();
                Camera.Parameters params = camera.getParameters();
                if (params.isZoomSupported()) {
                    int zoom = params.getZoom();
                    if (distance > lastPointerDistance + 6 && zoom < params.getMaxZoom()) {
                        params.setZoom(zoom + 1);
                    } else if (distance < lastPointerDistance - 6 && zoom > 0) {
                        params.setZoom(zoom - 1);
                    }
                    camera.setParameters(params);
                }
                lastPointerDistance = distance;
                return true;
            default:
                return false;
        }
    }

    private static float pointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void initCamera(SurfaceHolder holder) {
        if (holder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(holder);
            cameraManager.startPreview();
            scanning = true;
            if (viewfinderView != null) {
                viewfinderView.drawViewfinder();
            }
            requestFrame();
        } catch (IOException e) {
            Log.w(TAG, e);
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
        }
    }

    private void requestFrame() {
        if (scanning) {
            cameraManager.requestPreviewFrame(this::onPreviewFrame);
        }
    }

    private void onPreviewFrame(byte[] data, Camera camera) {
        if (!scanning || data == null || decodeExecutor.isShutdown()) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        decodeExecutor.execute(() -> {
            String text = decode(data, width, height);
            mainHandler.post(() -> {
                if (!scanning) {
                    return;
                }
                if (text == null) {
                    requestFrame();
                } else {
                    scanning = false;
                    onResult(text);
                }
            });
        });
    }

    /** The text of the code in this NV21 frame, or null when none decodes. */
    String decode(byte[] data, int width, int height) {
        if (data.length < width * height) {
            return null;
        }
        // The whole preview frame is decoded here, whereas the library's CaptureHelper by default
        // decodes only the part of the frame under the viewfinder's framing rectangle.
        LuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Result result = decode(source);
        if (result == null && supportLuminanceInvert) {
            result = decode(source.invert());
        }
        return result == null ? null : result.getText();
    }

    private Result decode(LuminanceSource source) {
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private void onResult(String text) {
        // Only vibration is done on a result here; the library's CaptureHelper can also play a
        // beep through its BeepManager.
        if (vibrate && activity.checkCallingOrSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(200L);
            }
        }
        if (onCaptureCallback != null && onCaptureCallback.onResultCallback(text)) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(SCAN_RESULT, text);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            Log.w(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
