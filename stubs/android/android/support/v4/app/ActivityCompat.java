/*
 * Stand-in for the support library's android.support.v4.app.ActivityCompat (com.android.support:support-compat),
 * which arouter-api 1.5.2 calls to start the activity of a route. The served support-compat AAR cannot join the
 * build: its resources clash with androidx core's in aapt. In an Android build Jetifier points these calls at
 * androidx.core.app.ActivityCompat; this class does the same.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

public class ActivityCompat {
    protected ActivityCompat() {
    }

    public static void startActivity(Context context, Intent intent, Bundle options) {
        ContextCompat.startActivity(context, intent, options);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
        androidx.core.app.ActivityCompat.startActivityForResult(activity, intent, requestCode, options);
    }
}
