/*
 * Callback for messages delivered on the main thread by UIHandler.
 */
package com.huawei.common.library.os;

import android.os.Message;

public interface IHandler {

    void handleUIMessage(Message msg);
}
