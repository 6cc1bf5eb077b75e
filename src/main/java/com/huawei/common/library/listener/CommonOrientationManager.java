/*
 * Turns device tilt angles from OrientationEventListener into requested Activity orientations, but
 * only while the system auto-rotate setting is on and the rotation lock is off; callbacks arrive
 * only after the inherited enable() is called. setForceLandscape and setForcePortrait request an
 * orientation at once and set a flag that stops onOrientationChanged from switching to the other
 * orientation. That flag clears when the device is turned into an angle range that matches the
 * forced orientation while that orientation is already requested.
 */
package com.huawei.common.library.listener;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.huawei.common.utils.other.PublicUtil;

/**
 * 自动旋转与方向确定管理类
 */
public class CommonOrientationManager extends OrientationEventListener {
    private Activity mContext = null;
    /**
     * Checked through isAllowRotation on every callback. It stops only automatic changes, and the
     * force setters still apply while it is set.
     */
    private boolean mIsRotationLocked = false;
    private boolean mIsForceLandscape = false;
    private boolean mIsForcePortrait = false;

    public CommonOrientationManager(Activity context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (isAllowRotation()) {
            int requestedOrientation = mContext.getRequestedOrientation();

            // The angle ranges leave 30 degree gaps (for example 30 to 60 and 120 to 150) where
            // the current orientation stays, so small wobbles near a boundary do not flip the
            // screen. ORIENTATION_UNKNOWN (-1, device lying flat) matches no range. Example: an
            // angle of 90 requests reverse landscape unless portrait is forced.
            if (orientation > 60 && orientation < 120) {
                // 设备处于反向横屏角度
                if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    if (!mIsForcePortrait) {
                        mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                } else {
                    mIsForceLandscape = false; //用户旋转到此方向，则不再强制横屏
                }
            } else if (orientation >= 150 && orientation < 210) {
                // A tablet held upside down keeps its current orientation and its force flags stay
                // unchanged. Other devices get normal portrait, not reverse portrait.
                if(PublicUtil.isTablet(mContext)){
                    return;
                }
                // 设备倒置时，非平板设备切换为竖屏
                if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    if (!mIsForceLandscape) {//如果手机处于强制横屏状态，则不切换到竖屏
                        mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } else {
                    mIsForcePortrait = false; //用户旋转到此方向，则不再强制竖屏
                }
            } else if (orientation < 300 && orientation >= 240) {
                // 设备处于正向横屏角度
                if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    if (!mIsForcePortrait) {
                        mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else {
                    mIsForceLandscape = false; //用户旋转到此方向，则不再强制横屏
                }
            } else if ((orientation <= 30 && orientation >= 0) || orientation >= 330) {
                // 设备处于正向竖屏角度
                if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    if (!mIsForceLandscape) {//如果手机处于强制横屏状态，则不切换到竖屏
                        mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } else {
                    mIsForcePortrait = false; //用户旋转到此方向，则不再强制竖屏
                }
            }
        }
    }

    /**
     * 获取系统设置中的自动旋转状态
     */
    public boolean getAutoRotationStatus() {
        try {
            // Reads the global auto-rotate setting, where 1 means on, and a missing setting counts
            // as off. The settings provider is queried on each call, and isAllowRotation calls
            // this for every sensor callback.
            int isRotation = Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            return isRotation == 1;
        } catch (Settings.SettingNotFoundException e) {
        }
        return false;
    }

    /**
     * 判断是否允许自动旋转
     */
    public boolean isAllowRotation() {
        return getAutoRotationStatus() && !mIsRotationLocked;
    }

    /**
     * 是否锁定屏幕方向
     */
    public boolean isRotationLocked() {
        return mIsRotationLocked;
    }

    /**
     * 锁定屏幕方向，锁定后不再随设备旋转
     *
     * @param isRotationLocked isRotationLocked
     */
    public void setRotationLocked(boolean isRotationLocked) {
        this.mIsRotationLocked = isRotationLocked;
    }

    /**
     * 是否强制横屏
     */
    public boolean isForceLandscape() {
        return mIsForceLandscape;
    }

    /**
     * 强制横屏
     */
    public void setForceLandscape() {
        // Example: after setForceLandscape with the device held upright at 10 degrees, the
        // portrait branch sees the flag and keeps landscape until the user turns the device into a
        // landscape range.
        this.mIsForceLandscape = true;
        mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    /**
     * 是否强制竖屏
     */
    public boolean isForcePortrait() {
        return mIsForcePortrait;
    }

    /**
     * 强制竖屏
     */
    public void setForcePortrait() {
        this.mIsForcePortrait = true;
        mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

}
