/*
 * Shows a music control screen over the lock screen, built on MusicPlayControlActivity. The parent
 * gets this screen's layout and control views through the getLayoutResourceId and find* overrides.
 * When updateMediaMetaData, updatePlaybackState or setPlayPauseState are called, the overrides
 * refresh the title, the play/pause icon and the play animation. Dragging the root container moves
 * it right only. On release, past a quarter of the screen width it slides off and finishes;
 * otherwise it slides back. The screen also finishes when playback is stopped or has no state, and
 * the back key does nothing.
 */
package com.huawei.common.library.audio.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Build
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import com.huawei.common.base.R
import com.huawei.common.library.audio.widget.LockScreenMusicPlayView
import com.huawei.common.utils.statusbar.StatusBarCompat

class MusicLockScreenActivity : MusicPlayControlActivity(), View.OnTouchListener {

    /**
     * Screen X of the latest ACTION_DOWN, used as the origin for the drag offset in onTouch.
     */
    private var mTouchDownX: Float = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        // These window flags are added before super.onCreate runs, so they are set before the
        // parent's setup.
        window.apply {
            // Show above the lock screen and dismiss the keyguard
            addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            )
        }


        super.onCreate(savedInstanceState)
        // Borderless ripple background is available from API 21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Resolving with resolveRefs set to true makes resourceId the drawable of the theme's
            // borderless ripple. That drawable is then reused as the background of the three
            // buttons.
            val outValue = TypedValue()
            theme.resolveAttribute(
                    android.R.attr.selectableItemBackgroundBorderless,
                    outValue,
                    true)

            findViewById<ImageButton>(R.id.btn_next).setBackgroundResource(outValue.resourceId)
            findViewById<ImageButton>(R.id.btn_previous).setBackgroundResource(outValue.resourceId)
            findViewById<ImageButton>(R.id.btn_paly).setBackgroundResource(outValue.resourceId)
        }

        initSystemBar()
    }

    private fun initSystemBar() {
        // Makes the status bar translucent, hides the navigation bar and turns light-status-bar
        // mode off, so the content fills the screen.
        StatusBarCompat.setStatusBarTranslucent(window)
        StatusBarCompat.hideNavigationBar(window)
        StatusBarCompat.setLightStatusBar(window, false)
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_music_lock_screen
    }

    override fun bindView(rootView: View) {
        // Only the swipe handler is set up here; every other view is looked up with findViewById
        // each time it is needed.
        handleSlideUnlock()
    }


    private fun handleSlideUnlock() {
        findViewById<FrameLayout>(R.id.fl_root_container).setOnTouchListener(this)

    }

    override fun updateMediaMetaData(metadata: MediaMetadataCompat) {
        super.updateMediaMetaData(metadata)

        // The title is read from the display-title key of the metadata bundle; if that key is
        // absent, the text is set to null.
        metadata.bundle?.let {
            findViewById<TextView>(R.id.tv_title).text = it.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE)
        }
    }

    override fun updatePlaybackState(state: PlaybackStateCompat?) {
        super.updatePlaybackState(state)
        // A null state leaves the screen open; only STOPPED or NONE closes it.
        if (state != null && (state.state == PlaybackStateCompat.STATE_STOPPED || state.state == PlaybackStateCompat.STATE_NONE)) {
            // Stop without play new one
            finish()
        }
    }

    override fun setPlayPauseState(isPlaying: Boolean) {
        if (isPlaying) {
            findViewById<LockScreenMusicPlayView>(R.id.music_play_view).startMusicPlayAnimation()
            findViewById<ImageButton>(R.id.btn_paly).setImageResource(R.drawable.btn_lock_screen_pause)
        } else {
            findViewById<LockScreenMusicPlayView>(R.id.music_play_view).stopMusicPlayAnimation()
            findViewById<ImageButton>(R.id.btn_paly).setImageResource(R.drawable.btn_lock_screen_play)
        }
    }

    /**
     * The find* overrides give the parent the seek bar, buttons and time labels from this layout.
     */
    override fun findMusicPlaySeekbar(): View {
        return findViewById(R.id.sk_play_progress)
    }

    override fun findPlayPauseButton(): View {
        return findViewById(R.id.btn_paly)
    }

    override fun findPreviousButton(): View {
        return findViewById(R.id.btn_previous)
    }

    override fun findNextButton(): View {
        return findViewById(R.id.btn_next)
    }

    override fun findProgressTextView(): View {
        return findViewById(R.id.tv_progress)
    }

    override fun findDurationTextView(): View {
        return findViewById(R.id.tv_duration)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // rawX is in screen coordinates, so the origin stays fixed while the container
                // itself is translated under the finger.
                mTouchDownX = event.rawX
            }
            MotionEvent.ACTION_MOVE -> {
                val translateX = event.rawX - mTouchDownX

                // Leftward drags are clamped to 0, so the container only ever moves right.
                if (translateX < 0) {
                    findViewById<FrameLayout>(R.id.fl_root_container).translationX = 0f
                } else {
                    findViewById<FrameLayout>(R.id.fl_root_container).translationX = translateX
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The threshold uses integer division: for a width of 1080 it is 270, so a
                // translation of 300 dismisses the screen and 200 springs back.
                if (findViewById<FrameLayout>(R.id.fl_root_container).translationX > resources.displayMetrics.widthPixels / 4) {
                    // The animation starts from the current translation truncated to Int and runs
                    // to the full screen width. finish() is called only when it ends.
                    val translateXAimator = ValueAnimator.ofInt(findViewById<FrameLayout>(R.id.fl_root_container).translationX.toInt(), resources.displayMetrics.widthPixels)
                    translateXAimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                        override fun onAnimationUpdate(animator: ValueAnimator) {
                            findViewById<FrameLayout>(R.id.fl_root_container).translationX = (animator.animatedValue as Int).toFloat()
                        }
                    })

                    translateXAimator.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            finish()
                        }
                    })
                    translateXAimator.start()
                } else {
                    // The spring-back runs from the current offset to 0 and has no end listener,
                    // so the activity stays open.
                    val translateXAimator = ValueAnimator.ofInt(findViewById<FrameLayout>(R.id.fl_root_container).translationX.toInt(), 0)
                    translateXAimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                        override fun onAnimationUpdate(animator: ValueAnimator) {
                            findViewById<FrameLayout>(R.id.fl_root_container).translationX = (animator.animatedValue as Int).toFloat()
                        }
                    })

                    translateXAimator.start()
                }
            }
        }
        // Returning true consumes every event, which keeps MOVE and UP events coming to this
        // listener after DOWN.
        return true
    }

    /**
     * The empty override keeps back presses from leaving the lock screen.
     */
    override fun onBackPressed() {}
}
