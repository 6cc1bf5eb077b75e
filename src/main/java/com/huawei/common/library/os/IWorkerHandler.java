/*
 * Callback that receives a Message through handleWorkerMessage.
 */
package com.huawei.common.library.os;

import android.os.Message;

public interface IWorkerHandler {

    void handleWorkerMessage(Message msg);
}
