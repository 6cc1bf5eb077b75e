/*
 * Contract for a lock-control widget that reports its shown and locked state to ILock listeners.
 */
package com.huawei.common.library.videoplayer.widget.inter;

public interface IVideoLock extends IView {

    public void addLock(ILock listener);
    public void removeLock(ILock listener);

    public boolean isShow();
    public boolean isLocked();

    public void showLockIcon();
}
