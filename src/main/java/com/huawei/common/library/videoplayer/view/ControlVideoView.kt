/*
 * Adds touch gestures and control-bar dispatch to the base video view. initView routes the control
 * bar's visibility changes and buttons to abstract hooks that subclasses implement, and
 * initListener builds the GestureDetector that onTouchEvent feeds. The first scroll event of a
 * gesture picks horizontal or vertical mode. Later horizontal scrolls compute a seek offset that
 * is previewed through onSeekSlideTime and applied on ACTION_UP. Vertical scrolls on the right or
 * left third change volume or brightness. endGesture clears the mode and offset and closes the
 * three slide dialogs on up or cancel, while play and pause taps go through clickStartIcon, which
 * acts on mCurrentState.
 */
package com.huawei.common.library.videoplayer.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.google.android.exoplayer2.ui.PlayerControlView
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.library.videoplayer.listener.ICtlVisibleListener
import com.huawei.common.library.videoplayer.listener.IMediaControlListener
import com.huawei.common.library.videoplayer.manager.ExoVideoManager
import com.huawei.common.library.videoplayer.utils.VideoUtils
import com.huawei.common.utils.other.SharedPreferencesUtil
import kotlin.math.abs

public abstract class ControlVideoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseVideoView (context, attrs, defStyleAttr) {

    /**
     * Gets onHidden when the bar hides or the screen locks; onShow is sent only while unlocked.
     */
    protected var mCtlVisibleListener: ICtlVisibleListener? = null

    // 滑动检测
    private var mGestureDetector: GestureDetector? = null

    /**
     * When false, handleScroll ignores every scroll and dispatchTouchEvent stops asking the parent
     * not to intercept.
     */
    private var mAllowTouchWiget: Boolean = true
    
    /**
     * Double taps toggle playback only while this is true.
     */
    var isAllowDoubleClick = true
    
    /**
     * When false, horizontal scrolls still hide the control bar but neither preview nor apply a
     * seek.
     */
    var isAllowGestureSeek = true
        set(p) {
            field = p
        }
    //是否锁屏
    var isLocked: Boolean = false

    //横向滑动
    private var inHorizontalScoll = false

    //纵向滑动
    private var inVerticalScoll = false

    //当前偏移量
    private var currentOffset: Long = -1

    /**
     * Called each time the control bar turns visible, and from changeUiToNormal.
     */
    abstract fun showControlView()

    abstract fun dismissControlView()

    /**
     * Shown by startPlayLogic when mobile-data playback is not allowed; dismissFlowView is called
     * when it is.
     */
    abstract fun showFlowView()

    abstract fun dismissFlowView()

    /**
     * Shown by assetNetworkCanPlay when playback on mobile data is allowed through the manager's
     * isAllowFlow.
     */
    abstract fun showFlowToast()

    abstract fun showSpeedView()

    override fun initView() {
        super.initView()
        // GONE hides the overlay and tells the listener; VISIBLE shows it but tells the listener
        // only while unlocked; other values such as INVISIBLE are ignored.
        mediaControlView?.addVisibilityListener(PlayerControlView.VisibilityListener { visibility ->
            if (visibility == View.GONE) {
                dismissControlView()
                mCtlVisibleListener?.onHidden()
            } else if (visibility == View.VISIBLE) {
                showControlView()
                if (!isLocked) {
                    mCtlVisibleListener?.onShow()
                }
            }
        })
        mediaControlView?.setMediaDispatcher(object : IMediaControlListener {

            override fun dispatchPlayOrPause() {
                clickStartIcon()
            }

            override fun dispatchSpeedChange() {
                showSpeedView()
            }

            override fun dispatchAudibility() {
                showAudibilityDialog()
            }

            override fun dispatchFullScreen() {
                changOrientation()
            }

            // Locking reports the controls as hidden before changeLockStatus dismisses them;
            // unlocking sends no listener call here.
            override fun dispatchLock(lockCurScreen: Boolean) {
                isLocked = lockCurScreen
                if (isLocked) {
                    mCtlVisibleListener?.onHidden()
                }
                changeLockStatus(lockCurScreen)
            }

            override fun dispatchNavigation() = onNavigationClick()

            override fun dispatchBack() = goBack()
        })
    }

    /**
     * The title is set on the bar before the base setup runs, whatever that setup returns.
     */
    override fun setUp(url: String?, title: String?, contentType: Int): Boolean {
        mediaControlView?.setTitle(title)
        return super.setUp(url, title, contentType)
    }

    /**
     * percent is upward finger travel divided by view height, so dragging up gives a positive
     * value; offsetPosition is in the same unit as duration.
     */
    abstract fun onVolumeSlide(percent: Float): Boolean
    abstract fun onSeekSlideTime(offsetPosition: Long): Boolean
    abstract fun onBrightnessSlide(percent: Float): Boolean

    abstract fun dismissSeekDialog()
    abstract fun dismissVolumeDialog()
    abstract fun dismissBrightDialog()

    abstract fun showAudibilityDialog()
    abstract fun onNavigationClick()
    abstract fun goBack()

    /**
     * Only the normal and auto-complete states change the UI here; every other state is only
     * stored.
     */
    override fun setStateAndUi(state: Int) {
        mCurrentState = state
        // 0：普通状态，6：播放完成
        if (state == CURRENT_STATE_NORMAL) {
            changeUiToNormal()
        } else if (state == CURRENT_STATE_AUTO_COMPLETE) {
            changeUiToAutoComplete()
        }
    }

    /**
     * 普通状态
     */
    fun changeUiToNormal() {
        // Resets to the pre-play look: bar hidden, overlay shown, cover and artwork visible,
        // progress view hidden.
        mediaControlView?.hide()
        showControlView()
        setVideoCover(mCover)
        playerView?.showArtWorkView()
        playerView?.hideProgressView()
    }

    /**
     * 播放完成状态
     */
    private fun changeUiToAutoComplete() {
        playerView?.showArtWorkView()
    }

    override fun initListener() {
        // Each call replaces the detector; until this has run, onTouchEvent does no gesture
        // handling and falls through to the base view.
        mGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
                return handleScroll(e1, e2, distanceX, distanceY)
            }

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                onSingleClick()
                return super.onSingleTapConfirmed(e)
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                onDoubleClick()
                return super.onDoubleTap(e)
            }

            // Returning true for the down event makes the detector report it as handled, so the
            // view keeps receiving the rest of the gesture.
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }
        })
    }

    open fun onDoubleClick()  { if (isAllowDoubleClick) clickStartIcon() }

    /**
     * A single tap is forwarded as a click on the player view.
     */
    open fun onSingleClick() { playerView?.performClick() }

    /**
     * 处理滑动行为
     */
    private fun handleScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float,distanceY: Float) : Boolean {
        // The detector can pass a null first event; such scrolls are not consumed.
        if (null == e1 || null == e2) return false
        //不可进行切换时，直接返回
        if (!mAllowTouchWiget) {
            return false
        }
        //坐标
        val oldX = e1.x
        val oldY = e1.y
        val curY = e2.y.toInt()
        val curX = e2.x.toInt()
        //控件尺寸
        var width: Int = layoutParams.width
        var height: Int = layoutParams.height
        //屏幕的边界
        val widthPixels = resources.displayMetrics.widthPixels
        val heightPixels = resources.displayMetrics.heightPixels
        if (width <= 0) width = widthPixels
        if (height <= 0) height = heightPixels
        // The mode is fixed by the first scroll event of a gesture and kept until endGesture
        // resets it.
        if (inHorizontalScoll) {
            //改变播放进度，隐藏进度条
            mediaControlView?.hide()
            return if (isAllowGestureSeek) {
                // Despite the name, this is the total horizontal travel in pixels since the down
                // event, not a fraction.
                val percent = curX - oldX
                onSeekSlideTime(calcOffsetPosition(width.toFloat(), percent))
            } else false
        } else if(inVerticalScoll){
            // 右侧改变音量，左侧改变亮度
            if (oldX > 2 * width.toDouble() / 3) {
                // Float division because oldY is a Float: dragging up 200 px in a 1000 px view
                // gives 0.2, and dragging down gives a negative value.
                val percent = (oldY - curY) / height
                return onVolumeSlide(percent)
            } else if (oldX < width.toDouble() / 3.0) {
                val percent = (oldY - curY) / height
                return onBrightnessSlide(percent)
            }
        } else {
            // The first scroll only picks the mode and is consumed; nothing changes until the next
            // scroll. Example: distanceX 12 and distanceY -5 select horizontal.
            if (abs(distanceX) > abs(distanceY)) {
                inHorizontalScoll = true
                inVerticalScoll = false
            } else {
                inHorizontalScoll = false
                inVerticalScoll = true
            }
            return true
        }
        return false
    }

    /**
     * 根据当前播放进度，偏差百分比计算来实现偏移
     */
    private fun calcOffsetPosition(total: Float, distance: Float) : Long {
        // A full-width swipe maps to the whole duration, capped at 60000. Example: duration
        // 300000, width 1000 and a 250 px drag give 60000 / 1000 * 250 = 15000; duration 40000
        // gives 10000. The result is kept in currentOffset for the release.
        val duration = duration
        val toPosition = if (duration > 60000) 60000L else duration
        val offset = (toPosition / total * distance).toLong()
        currentOffset = offset
        return currentOffset
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Asks ancestors such as scrolling containers not to intercept this gesture while touch
        // widgets are allowed.
        if (mAllowTouchWiget) parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // 仅在播放、暂停、播放完成、出错状态下处理手势
        if (mCurrentState != CURRENT_STATE_PLAYING
            && mCurrentState != CURRENT_STATE_PAUSE && mCurrentState != CURRENT_STATE_AUTO_COMPLETE
            && mCurrentState != CURRENT_STATE_ERROR
        ) {
            // Touches in any other state are consumed without gesture handling.
            return true
        }
        // While locked, only a release does anything, a click on the player view; scrolls and
        // double taps are blocked.
        if (isLocked) {
            if (event != null) {
                if (event.action == MotionEvent.ACTION_UP) {
                    playerView?.performClick()
                }
            }
            return true
        }
        //处理触摸事件之后的事件
        if (mGestureDetector?.onTouchEvent(event) == true) {
            // endTouch runs on both paths, so an up or cancel that reaches the detector ends the
            // gesture whether or not it was consumed.
            endTouch(event)
            return true
        }
        endTouch(event)
        return super.onTouchEvent(event)
    }

    /**
     * 结束滑动行为
     */
    private fun endTouch(event: MotionEvent?) {
        // checkNotNull throws if a null event gets here; ACTION_MASK strips the pointer index from
        // the action.
        when (checkNotNull(event).action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_UP -> {
                // The seek is applied only on release, using the offset from the last horizontal
                // scroll; -1 means no offset was computed.
                if (inHorizontalScoll && isAllowGestureSeek && currentOffset != -1L) {
                    onSeekSlide(currentOffset)
                }
                endGesture()
            }
            MotionEvent.ACTION_CANCEL -> endGesture()
            else -> {}
        }
    }

    /**
     * 结束手势滑动
     */
    private fun endGesture() {
        currentOffset = -1
        inHorizontalScoll = false
        inVerticalScoll = false
        dismissBrightDialog()
        dismissVolumeDialog()
        dismissSeekDialog()
    }

    /**
     * 滑动改变播放进度
     * @param offsetPosition 改变进度的长度值
     */
    private fun onSeekSlide(offsetPosition: Long) {
        // Current position plus offset is clamped to [0, duration]. Example: at 5000 with offset
        // -8000 it seeks to 0; at 290000 with offset 15000 and duration 300000 it seeks to 300000.
        val currentPosition = currentPositionWhenPlaying
        val position = offsetPosition + currentPosition
        var dstPosition = position

        // 跳转进度小于0，取0
        // 跳转进度大于duration，以duration为准
        if (dstPosition <= 0) {
            dstPosition = 0
        }
        if (dstPosition >= duration) {
            dstPosition = duration
        }
        seekTo(dstPosition)
        // The callback receives the position from before the seek and the clamped target.
        mVideoAllCallBack?.onVideoSeek(currentPosition, dstPosition)
    }

    /**
     * 开启和暂停
     */
    fun clickStartIcon() {
        // Without a URL, taps do nothing.
        if (TextUtils.isEmpty(mUrl)) {
            return
        }
        // 0：普通，2：播放中，5：暂停，6：播放完成，7：出错
        when (mCurrentState) {
            CURRENT_STATE_NORMAL -> startPlayLogic()
            CURRENT_STATE_ERROR -> startPlayLogic()
            CURRENT_STATE_PAUSE -> {
                // pauseForClick is set on a user pause and cleared on resume.
                pauseForClick = false
                onVideoResume()
            }
            CURRENT_STATE_PLAYING -> {
                pauseForClick = true
                onVideoPause()
            }
            CURRENT_STATE_AUTO_COMPLETE -> {
                // After completion, a manager that still reports playing is paused; otherwise
                // playback restarts, and so it does when there is no manager.
                getVideoManager()?.let {
                    if (it.isPlaying) onVideoPause() else startPlayLogic()
                } ?: startPlayLogic()
            }
            else -> {}
        }
    }

    override fun startPlayLogic() {
        // If mobile data is not allowed, the flow view is shown and auto-start is turned off;
        // preparation runs in both cases.
        if (assetNetworkCanPlay()) {
            dismissFlowView()
        } else {
            setStartAfterPrepared(false)
            showFlowView()
        }
        startPrepare()
    }

    public open fun assetNetworkCanPlay(): Boolean {
        var isPlay = true
        // Only non-local sources on mobile data without Wi-Fi are checked; every other case may
        // play.
        if (!isLocalVideoSource() && !VideoUtils.isConnectedWifi(context) && VideoUtils.isConnectedMobile(context)) {
            // Skipped when CAppProxy.isRalmeRen() is true and the stored isAllowVideo4G flag is
            // set; otherwise the manager's isAllowFlow decides, a null manager means not allowed,
            // and an allowed play shows the flow toast.
            if (!(CAppProxy.isRalmeRen() && SharedPreferencesUtil.getBoolean(context,"isAllowVideo4G"))) {
                isPlay = ExoVideoManager.getInstance()?.isAllowFlow ?: false
                if (isPlay) showFlowToast()
            }
        }
        return isPlay
    }

    public fun setControlVisibleListener(controlVisibleListener: ICtlVisibleListener?) {
        mCtlVisibleListener = controlVisibleListener
    }

    /**
     * Turning this off stops scroll gestures and parent-intercept blocking; taps still go through
     * the detector.
     */
    public fun setAllowTouchWiget(allowTouchWiget: Boolean) {
        mAllowTouchWiget = allowTouchWiget
    }
    
    /**
     * On lock this only hides the controls; SwitchVideoView adds rotation locking on top of it.
     */
    public open fun changeLockStatus(lockCurScreen: Boolean) { if (lockCurScreen) dismissControlView() }

    protected fun updateSpeedText(speed: Float) {
        // Example: 1.5f shows as 1.5X and 2f as 2.0X.
        mediaControlView?.updateSpeed("${speed}X")
    }

}
