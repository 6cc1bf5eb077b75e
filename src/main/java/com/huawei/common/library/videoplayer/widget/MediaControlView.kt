/*
 * Customizes the ExoPlayer controller to add speed, audibility, full-screen, back, lock, rotate
 * and next-item buttons. Clicks on these buttons are forwarded to the IMediaControlListener set
 * through setMediaDispatcher. The state flags here (full screen, locked, title options, audibility
 * support, navigation) are only stored by the setters and the lock button. They take effect on the
 * next show(), which sets each widget's visibility from the flags before the superclass shows the
 * controller. Locking is the exception: it hides the bottom bar and the title at once.
 */
package com.huawei.common.library.videoplayer.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.exoplayer2.ui.PlayerControlView
import com.huawei.common.base.R
import com.huawei.common.library.videoplayer.listener.IMediaControlListener

/*PlayerControlView定制类：
* 1. 定制播放器播放速度
* 2. 定制播放器声音补偿
* 3. 定制返回键
*/
class MediaControlView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : PlayerControlView(context, attrs, defStyleAttr) {
    /**
     * Holds one label per audibility level, indexed 0 to 3. initFlags fills it, and
     * setAudibilityLevel reads it through getAudibilityFlagWithLevel.
     */
    private val audibilityFlags = arrayOfNulls<String>(4)
    /**
     * These property initializers run after the superclass constructor, so findViewById searches
     * the controller hierarchy that already exists; an id missing from that layout gives null, and
     * every later use is null-safe.
     */
    var exoFullScreen: Button? = findViewById(R.id.exo_full_screen)
    private var exoSpeed: TextView? = findViewById(R.id.exo_speed)
    private var exoLock: ImageView? = findViewById(R.id.exo_lock)
    private var controlBottom: View? = findViewById(R.id.control_bottom)
    private var titleView: RelativeLayout? = findViewById(R.id.titleView)
    private var exoPlay: View? = findViewById(R.id.exo_play)
    private var exoPause: View? = findViewById(R.id.exo_pause)
    private var navigationNext: View? = findViewById(R.id.navigation_next)
    var exoRotate: View? = findViewById(R.id.exo_rotate)


    private var exoAudibility: TextView? = findViewById(R.id.exo_audibility)
    private var mediaControlListener: IMediaControlListener? = null

    /**
     * Lock state. It is toggled by exoLock or set by setIsLocked. While true, show() keeps the
     * title, bottom bar and next button hidden.
     */
    private var lockCurScreen = false

    /**
     * Changed only by enterFullScreen and exitFullScreen; calling updateFullScreenDrawable alone
     * does not change it.
     */
    private var isFullScreen = false

    /**
     * Becomes true on the first setAudibilityLevel call and is never cleared, so the audibility
     * button can appear in full screen from then on.
     */
    private var mSupportAudiblity = false

    private var mNotShowTitle = false

    private var mAlwaysShowTitle = false // 总是显示顶部

    private var showNavigation = false

    /**
     * Runs after every view field above has been assigned, so the listeners attach to the views
     * already found.
     */
    init {

        initTitleView()

        initFlags()

        initListeners()
    }

    fun setCustomView(customView: View?) {
        if (customView != null) {
            // A view can have only one parent, so it is detached first; addView would throw
            // otherwise.
            val parent = customView.parent as ViewGroup?

            parent?.removeView(customView)

            // Clears every child of the title bar, including iv_back and tv_title, so setTitle and
            // the back listener find nothing once a custom view replaces them.
            titleView?.removeAllViews()

            titleView?.addView(customView,
                    FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL))
        }
    }

    private fun initTitleView() {

    }

    private fun initFlags() {
        audibilityFlags[0] = context.resources.getString(R.string.str_audibility_faster)
        audibilityFlags[1] = context.resources.getString(R.string.str_audibility_smooth)
        audibilityFlags[2] = context.resources.getString(R.string.str_audibility_stardard)
        audibilityFlags[3] = context.resources.getString(R.string.str_audibility_hight)
    }

    private fun getAudibilityFlagWithLevel(level: Int): String? {
        // Any level outside 0..3 falls back to entry 0: level 2 gives the third label, while level
        // 5 or -1 gives the first.
        return if (level < 0 || level >= audibilityFlags.size) audibilityFlags[0] else audibilityFlags[level]
    }

    private fun initListeners() {

        exoSpeed?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                mediaControlListener?.dispatchSpeedChange()
            }
        })

        exoAudibility?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                mediaControlListener?.dispatchAudibility()
            }
        })

        exoFullScreen?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                mediaControlListener?.dispatchFullScreen()

            }

        })

        titleView?.findViewById<ImageView?>(R.id.iv_back)?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                mediaControlListener?.dispatchBack()
            }
        })

        exoPause?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                mediaControlListener?.dispatchPlayOrPause()

            }
        })

        exoPlay?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                mediaControlListener?.dispatchPlayOrPause()
            }
        })

        exoLock?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // Flips the field before updateLockState, because updateLockState reports the
                // field, not its argument, to dispatchLock.
                lockCurScreen = !lockCurScreen
                updateLockState(lockCurScreen)
            }
        })

        navigationNext?.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                mediaControlListener?.dispatchNavigation()
            }
        })

    }

    private fun updateLockState(lockCurScreen: Boolean) {
        if (lockCurScreen) {
            exoLock?.setImageResource(R.drawable.video_lock)
            // Only locking hides widgets here; unlocking changes the icon, and the hidden bars
            // return on the next show().
            hideOtherWidget()
        } else {
            exoLock?.setImageResource(R.drawable.video_unlock)
        }
        mediaControlListener?.dispatchLock(this.lockCurScreen)
    }

    fun setFullScreenListener(onClickListener: OnClickListener) {
        // Replaces the listener set in initListeners, so dispatchFullScreen is no longer called
        // for this button.
        exoFullScreen?.setOnClickListener(onClickListener)
    }

    fun setMediaDispatcher(mediaControlListener: IMediaControlListener?) {
        this.mediaControlListener = mediaControlListener
    }

    fun setAudibilityLevel(level: Int) {
        exoAudibility?.setText(getAudibilityFlagWithLevel(level))
        // Marks audibility as supported; the button still stays hidden outside full screen (see
        // showAudiblity).
        mSupportAudiblity = true
    }

    fun updateSpeed(speedStr: String?) {
        exoSpeed?.text = speedStr
    }

    fun setTitle(titleText: String?) {

        titleView?.findViewById<TextView?>(R.id.tv_title)?.text = titleText
    }

    private fun hideOtherWidget() {
        this.controlBottom?.visibility = View.GONE

        this.titleView?.visibility = View.GONE
    }

    fun enterFullScreen() {
        isFullScreen = true
        updateFullScreenDrawable(true)
    }

    fun setIsLocked(isLocked: Boolean) {
        lockCurScreen = isLocked
        // Assigns the field first so dispatchLock, which reads the field, reports the same value
        // that was passed in.
        updateLockState(isLocked)
    }

    fun updateFullScreenDrawable(isFullScree: Boolean) {
        if (isFullScree) {
            this.exoFullScreen?.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.meidacontroller_exitfullscreen
            )
        } else {
            this.exoFullScreen?.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.mediacontroller_fullscreen
            )
        }
    }

    fun exitFullScreen() {
        isFullScreen = false
        updateFullScreenDrawable(false)
    }

    fun setNotShowTitle(notShowTitle: Boolean) {
        this.mNotShowTitle = notShowTitle
    }

    fun setAlwaysShowTitle(alwaysShowTitle: Boolean) {
        this.mAlwaysShowTitle = alwaysShowTitle
    }

    fun setRotateVisible(visible: Int) {
        exoRotate?.visibility = visible
    }

    /**
     * 根据旋转方向更新旋转按钮图标
     */
    fun updateRotateDrawable(toBeLand: Boolean) {
        if (toBeLand) {
            exoRotate?.background = ContextCompat.getDrawable(context, R.drawable.icon_rotate_land_to_port)
        } else {
            exoRotate?.background = ContextCompat.getDrawable(context, R.drawable.icon_rotate_portal_to_land)
        }
    }

    fun setShowNavigation(showNavigation: Boolean) {
        this.showNavigation = showNavigation
    }

    private fun showControlTop() {
        // Example: full screen, unlocked, mNotShowTitle false gives VISIBLE; the same case while
        // locked gives GONE; mAlwaysShowTitle gives a title outside full screen too, still subject
        // to the lock and mNotShowTitle.
        if ((isFullScreen || mAlwaysShowTitle) && !lockCurScreen && !mNotShowTitle) {
            this.titleView?.visibility = View.VISIBLE
        } else {
            this.titleView?.visibility = View.GONE
        }
    }

    private fun showControlBottom() {
        // When locked, the bar's visibility is left as it is, which after locking is the GONE set
        // by hideOtherWidget.
        if (!lockCurScreen) {
            this.controlBottom?.visibility = View.VISIBLE
        }
    }

    private fun showLock() {
        if (isFullScreen) {
            exoLock?.visibility = View.VISIBLE
        } else {
            exoLock?.visibility = View.GONE
        }
    }

    private fun showAudiblity() {
        if (!isFullScreen || !mSupportAudiblity) {
            exoAudibility?.visibility = View.GONE
        } else {
            exoAudibility?.visibility = View.VISIBLE
        }
    }

    private fun showNavigation() {
        if (isFullScreen && showNavigation && !lockCurScreen) {
            navigationNext?.visibility = View.VISIBLE
        } else {
            navigationNext?.visibility = View.GONE
        }
    }

    /**
     * The visibilities are decided before super.show(), so the controller appears with the right
     * widgets already shown or hidden.
     */
    override fun show() {

        showLock()
        showControlTop()
        showControlBottom()
        showAudiblity()
        showNavigation()
        super.show()
    }
}
