// Stand-in for zxing-lite 1.x (com.king.zxing.camera.open.OpenCamera): the opened android.hardware.Camera with its
// index, facing and mounted orientation.
package com.king.zxing.camera.open;

import android.hardware.Camera;

/**
 * Holds facing as an int, where the library's class uses a CameraFacing enum.
 */
public final class OpenCamera {
    private final int index;
    private final Camera camera;
    private final int facing;
    private final int orientation;

    public OpenCamera(int index, Camera camera, int facing, int orientation) {
        this.index = index;
        this.camera = camera;
        this.facing = facing;
        this.orientation = orientation;
    }

    public Camera getCamera() {
        return camera;
    }

    public int getFacing() {
        return facing;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public String toString() {
        return "Camera #" + index + " : facing " + facing + ',' + orientation;
    }
}
