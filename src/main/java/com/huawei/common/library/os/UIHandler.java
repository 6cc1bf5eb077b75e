/*
 * Handler on the main looper that forwards each message to an IHandler held only weakly, so the
 * receiver can be collected and later messages are then dropped.
 */
package com.huawei.common.library.os;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class UIHandler extends Handler {

    WeakReference<IHandler> weakRef;

    public UIHandler(IHandler handler) {
        super(Looper.getMainLooper());
        weakRef = new WeakReference<>(handler);
    }

    @Override public void handleMessage(Message msg) {
        super.handleMessage(msg);
        IHandler handler = weakRef.get();
        if (handler != null) {
            handler.handleUIMessage(msg);
        }
    }
}
