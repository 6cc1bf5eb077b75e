/*
 * Listener told when the player enters or leaves lock mode.
 */
package com.huawei.common.library.videoplayer.widget.inter;

public interface ILock {
    public void setLockMode();
    public void exitLockMode();
}
