/*
 * Shows a popup that turns slide percentages into a new music-stream volume or window brightness
 * and shows the level on a 16-star rating bar, with a shared label and icon. initDialog must run
 * first: it sets whole-star steps and reads the maximum volume that both slide methods scale
 * against. On its first call, each slide method stores a starting level and offsets every later
 * slide from it.
 */
package com.huawei.common.library.videoplayer.dialog

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.huawei.common.base.R
import kotlin.math.roundToInt

/**
 * 音量、亮度 Dialog
 */

class VolumeBrightDialog constructor(
    private val mContext: Context,
) :
    BaseVideoDialog(context = mContext) {

    private var mAudioManager: AudioManager? = null
    private var mMaxVolume = 0
    private var preRatingVolume = 0F
    private var preRatingBrightness = 0F
    /**
     * -1 means no starting volume has been read yet; nothing here resets it, so every slide is
     * measured from the first-read level.
     */
    private var mVolume = -1
    /**
     * A negative value means no starting brightness has been read yet.
     */
    private var mBrightness = -1.0f

    override fun getLayoutId(): Int {
        return R.layout.layout_video_volum_bright
    }

    override fun initDialog(
        width: Int,
        height: Int,
        location: IntArray,
        isLand: Boolean,
    ) {
        super.initDialog(width, height, location, isLand)
        mContentView?.apply {
            this.findViewById<RatingBar>(R.id.ratingBar)?.numStars = RATING_MAX
        }
        mContentView?.apply {
            this.findViewById<RatingBar>(R.id.ratingBar)?.stepSize = 1F
        }
        mAudioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mMaxVolume = mAudioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 0
        // Volume units per star; with a maximum of 15 each star is 0.9375 units.
        preRatingVolume = mMaxVolume.toFloat() / RATING_MAX
        preRatingBrightness = 1F / RATING_MAX
    }


    /**
     * 根据当前位置滑动调整音量
     *
     * @param percent 移动位置百分比
     */
    fun onVolumeSlide(percent: Float) {
        if (mVolume == -1) {
            mVolume = mAudioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
            if (mVolume < 0)
                mVolume = 0
        }
        val tvFlag = this.findViewById<TextView>(R.id.tvwConfigFlag)
        tvFlag.text = mContext.resources.getString(R.string.volume)
        // 变更的音量
        val index = (percent * 2 * mMaxVolume).toInt() + mVolume
        var volume = mMaxVolume
        if (index <= mMaxVolume) {
            volume = when {
                index < 0 -> 0
                else -> index
            }
        } else {
            volume = mMaxVolume
        }
        if (volume == 0) {
            mContentView?.apply {
                findViewById<ImageView>(R.id.operation_bg)
                    ?.setImageResource(R.drawable.icon_voice_not)
            }
        } else {
            mContentView?.apply {
                findViewById<ImageView>(R.id.operation_bg)
                    ?.setImageResource(R.drawable.icon_voice_normal)
            }
        }
        // 变更音量并更新进度条
        mAudioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
        val mRatingBar = this.findViewById<RatingBar>(R.id.ratingBar)
        // Converts volume to stars; volume 14 / 0.9375 = 14.93, which rounds to 15 stars.
        mRatingBar.rating = (volume / preRatingVolume).roundToInt().toFloat()
    }

    /**
     * 根据当前位置滑动亮度值
     *
     * @param percent 滑动位置百分比
     */
    fun onBrightnessSlide(percent: Float) {
        // Window brightness needs an Activity; with any other context the call does nothing.
        if (mContext is Activity) {
            val activity = mContext
            val lp = activity.window.attributes
            if (mBrightness < 0) {
                mBrightness = activity.window.attributes.screenBrightness
                // A zero or negative window value falls back to half brightness as the starting
                // level.
                if (mBrightness <= 0f) mBrightness = 0.5f
                if (mBrightness < 0.01f) mBrightness = 0.01f
            }
            // changing image.
            mContentView?.apply {
                findViewById<TextView>(R.id.tvwConfigFlag)
                    ?.text =
                    mContext.resources.getString(R.string.brightness)
            }
            mContentView?.apply {
                findViewById<ImageView>(R.id.operation_bg)
                    ?.setImageResource(R.drawable.icon_bri)
            }
            // As with volume, the slide is doubled. Start 0.5 with percent 0.2 gives 0.9, which is
            // clamped to 0.01..1 and shows 0.9 / 0.0625 = 14.4, rounded to 14 stars.
            lp.screenBrightness = mBrightness + 2 * percent
            if (lp.screenBrightness > 1.0f)
                lp.screenBrightness = 1.0f
            else if (lp.screenBrightness < 0.01f)
                lp.screenBrightness = 0.01f
            // 变更系统亮度值
            activity.window.attributes = lp
            // 变更进度条
            val brightnessRatingBar = this.findViewById<RatingBar>(R.id.ratingBar)
            brightnessRatingBar.rating =
                (lp.screenBrightness / preRatingBrightness).roundToInt().toFloat()
        }

    }

    companion object {
        private const val RATING_MAX = 16
    }
}
