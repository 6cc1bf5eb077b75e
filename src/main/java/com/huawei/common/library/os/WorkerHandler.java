package com.huawei.common.library.os;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler on a background thread of its own; messages go to {@link IWorkerHandler#handleWorkerMessage}
 * while the owner is alive.
 */
public final class WorkerHandler extends Handler {
    private final WeakReference<IWorkerHandler> weakRef;

    public WorkerHandler(Looper looper, IWorkerHandler handler) {
        super(looper);
        weakRef = new WeakReference<>(handler);
    }

    /**
     * Starts a new background thread with the given name.
     *
     * @return its looper
     */
    public static Looper initWorkerHandlerLooper(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return thread.getLooper();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        IWorkerHandler handler = weakRef.get();
        if (handler != null) {
            handler.handleWorkerMessage(msg);
        }
    }

    /**
     * Stops the background thread.
     *
     * @return true when the looper was asked to quit, false for the main looper, which never quits
     */
    public boolean quit() {
        Looper looper = getLooper();
        if (looper == Looper.getMainLooper()) {
            return false;
        }
        looper.quitSafely();
        return true;
    }
}
