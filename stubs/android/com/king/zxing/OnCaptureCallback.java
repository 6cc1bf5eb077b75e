// Stand-in for zxing-lite 1.x (com.king.zxing.OnCaptureCallback): receives the text CaptureHelper decoded.
package com.king.zxing;

public interface OnCaptureCallback {
    /** Returns true when the result is handled here; false lets CaptureHelper return it to the caller of the activity. */
    boolean onResultCallback(String result);
}
