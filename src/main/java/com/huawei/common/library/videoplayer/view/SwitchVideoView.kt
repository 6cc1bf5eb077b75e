/*
 * Links full-screen switching to the host activity's orientation manager, reached by casting the
 * activity context to IOrientContract; when the context is not one, the orientation calls do
 * nothing. changOrientation only forces an orientation, while the full-screen flag is set only in
 * enterFullScreen and exitFullScreen, which also update and hide the control bar and then call the
 * subclass hooks. Auto-rotation turns on half a second after playback starts and turns off at once
 * for any other state. Locking the screen also locks the manager's rotation.
 */
package com.huawei.common.library.videoplayer.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import com.huawei.common.library.listener.CommonOrientationManager
import com.huawei.common.library.videoplayer.contract.IOrientContract
import com.huawei.common.library.videoplayer.utils.VideoUtils

abstract class SwitchVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ControlVideoView(context, attrs, defStyleAttr) {

    override fun changOrientation() {
        // Forces the orientation opposite to the current full-screen flag; the back button,
        // onBackFullscreen and the full-screen button all end up here.
        if (mIfCurrentIsFullscreen) {
            val mContext:Any? = VideoUtils.getActivityContext(context)
            val manager = (mContext as? IOrientContract)?.getOrientationManager()
            manager?.setForcePortrait()
        } else {
            val mContext:Any? = VideoUtils.getActivityContext(context)
            val manager = (mContext as? IOrientContract)?.getOrientationManager()
            manager?.setForceLandscape() // 强制横屏
        }
    }

    override fun setStateAndUi(state: Int) {
        super.setStateAndUi(state)
        // 2：播放中
        when (state) {
            // The base UI update runs first, then auto-rotation is enabled with a 500 ms delay or
            // disabled right away.
            CURRENT_STATE_PLAYING -> postDelayed({ setOrientEnable(true) }, 500)
            else -> setOrientEnable(false)
        }
    }

    private fun setOrientEnable(enable: Boolean) {
        if (getActivityContext() is IOrientContract) {
            val manager = (getActivityContext() as IOrientContract).getOrientationManager()
            if (enable) manager?.enable() else manager?.disable()
        }
    }

    override fun onBackFullscreen()  { changOrientation() }

    override fun changeLockStatus(lockCurScreen: Boolean) {
        super.changeLockStatus(lockCurScreen)
        val context: Any? = VideoUtils.getActivityContext(context)
        val manager = (context as? IOrientContract)?.getOrientationManager()
        // This rotation lock is what enterFullScreen reads back to show the control bar as locked.
        manager?.setRotationLocked(lockCurScreen)
    }

    override fun goBack() {
        if(mIfCurrentIsFullscreen) {
            changOrientation()
        } else {
            // Outside full screen, back finishes the host when its context is an Activity; any
            // other context does nothing.
            if (getActivityContext() is Activity) (getActivityContext() as Activity).finish()
        }
    }

    public override fun enterFullScreen() {
        val context: Any? = VideoUtils.getActivityContext(context)
        val manager = (context as? IOrientContract)?.getOrientationManager()
        // A rotation lock already set on the manager is carried into the control bar's lock state
        // on entry.
        if (manager?.isRotationLocked == true) this.mediaControlView?.setIsLocked(true)
        mIfCurrentIsFullscreen = true
        mediaControlView?.enterFullScreen()
        mediaControlView?.hide()
        afterEnterFullScreen()
    }

    public override fun exitFullScreen() {
        mIfCurrentIsFullscreen = false
        mediaControlView?.exitFullScreen()
        mediaControlView?.hide()
        afterExitFullScreen()
    }

    abstract fun afterEnterFullScreen()

    abstract fun afterExitFullScreen()

    fun getOrientationManager(): CommonOrientationManager? = (VideoUtils.getActivityContext(context) as? IOrientContract)?.getOrientationManager()
}
