/*
 * Runs the audio course playback screen: a collapsible app bar holds the player controls above a
 * RecyclerView of queue items, and a subclass supplies the presenter, cover, item clicks and
 * course components. onCreate builds the views, then the presenter, then the listeners, and then
 * subscribes to the RxBus. Control then runs both ways: clicks, seeks and speed picks go to the
 * presenter or to the ExoPlayback singleton, and the presenter calls back through the
 * AudioCoursePlayContract.View methods to update the metadata, playback state, progress and list.
 * The app bar offset decides which top bar is shown, the status bar tint, the fade and the
 * back-to-top button, while a one-second Rx interval counts down the sleep timer label.
 */
package com.huawei.common.library.audio.activity

import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.format.DateUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.appbar.AppBarLayout
import com.huawei.common.base.AllBaseActivity
import com.huawei.common.base.R
import com.huawei.common.base.model.course.CourseComponent
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.business.analytic.EdxAnalytics
import com.huawei.common.library.audio.adapter.AudioListAdapter
import com.huawei.common.library.audio.contract.AudioCoursePlayContract
import com.huawei.common.library.audio.playback.ExoPlayback
import com.huawei.common.library.audio.playback.PlaybackManager
import com.huawei.common.library.audio.presenter.BaseAudioPlayPresenter
import com.huawei.common.library.audio.util.AudioSpeedManager
import com.huawei.common.library.audio.widget.AudioFloatingViewManager
import com.huawei.common.library.audio.widget.AudioTimerConfig
import com.huawei.common.library.audio.widget.SchedulerBottomDialog
import com.huawei.common.library.videoplayer.widget.impl.VideoSpeedView
import com.huawei.common.library.videoplayer.widget.inter.ISpeed
import com.huawei.common.utils.CommonUtils
import com.huawei.common.utils.StringUtils
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus
import com.huawei.common.utils.statusbar.StatusBarCompat
import com.huawei.common.widget.menu.AudioPlayerMenu

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.math.abs

import kotlinx.android.synthetic.main.activity_audio_course_play.*

/**
 * desc ：音频播放页面基础类。音频播放页面拟划分为三个概念，分别是：Activity，（BasePresenter）Presenter，Adapter，
 * Activity负责页面数据的初始化与显示，Presenter负责与服务的数据交换与处理，Adapter负责音频列表
 */
@Suppress("UNCHECKED_CAST")
abstract class BaseAudioPlayActivity<T : BaseAudioPlayPresenter> : AllBaseActivity(),
        AudioCoursePlayContract.View, AppBarLayout.OnOffsetChangedListener, ISpeed, View.OnClickListener,
        AudioListAdapter.OnItemClickListener {

    private val onBackToTransition: Boolean = false
    // Last vertical offset seen by onOffsetChanged; it skips repeated identical offsets and is the
    // start value of the back-to-top animation.
    private var offsetY = 0
    // Stays null until initData assigns initPresenter(), so every call goes through ?. and is
    // skipped before that point.
    protected var mPresenter: T? = null

    val adapter: AudioListAdapter by lazy {
        AudioListAdapter(this)
    }

    /**
     * 常态顶部View，播放类控制
     */
    private val controlTopBar: View by lazy { View.inflate(this, R.layout.top_bar_audio, null) }
    /**
     * 转态顶部View，微标题
     */
    private val transparentTopBar: View by lazy { View.inflate(this, R.layout.top_bar_audio_transparent, null) }
    /**
     * 音频播放速度Viewer
     */
    private val speedView: VideoSpeedView by lazy {
        val speedView = VideoSpeedView(this)
        speedView.setTitle(R.string.multiple_speed_title)
        speedView
    }
    /**
     * 顶部收起功能
     */
    private val autoScrollTopAnimation: ValueAnimator by lazy {
        // The start value captured here is only used on first creation; setBackTopListener calls
        // setIntValues(offsetY, 0) before each start, so the animation always runs from the
        // current offset.
        ValueAnimator.ofInt(offsetY, 0).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 300
            addUpdateListener { animator ->
                val offset = animator.animatedValue as Int
                val layoutParams = app_bar.layoutParams
                if (layoutParams != null && layoutParams is CoordinatorLayout.LayoutParams) {
                    // Only a CoordinatorLayout child with an AppBarLayout.Behavior can be moved;
                    // any other layout params leave each frame as a no-op.
                    val behavior = layoutParams.behavior
                    if (behavior is AppBarLayout.Behavior) {
                        val headerBehavior = behavior
                        headerBehavior.setTopAndBottomOffset(offset)
                        // onOffsetChanged is called by hand with the same offset, so the top bar
                        // swap, status bar tint, fade and back-to-top logic follow every frame of
                        // the animation.
                        onOffsetChanged(app_bar, offset)
                    }
                }
            }
        }
    }

    // Float text of the singleton's speed, e.g. 1.5f gives "1.5" and 1.0f gives "1.0"; callers
    // append "X" for the label.
    private fun getSpeedString(): String = ExoPlayback.getInstance().getSpeed().toString()

    abstract override fun setCourseCover(cover: String?)

    override fun onStart() {
        super.onStart()
        // Paired with onStop, so the presenter's seek bar updates run only while the screen is
        // visible.
        mPresenter?.startSeekBarScheduler()
    }

    override fun onResume() {
        super.onResume()

        // Rebinds every row on return, because playback and download state may have changed while
        // the page was in the background.
        adapter.notifyDataSetChanged()
        // Re-reads the current speed from ExoPlayback so the label and picker match any change
        // made elsewhere; the isAdd check inside keeps the picker from being attached twice.
        initSpeedView()
    }

    override fun onStop() {
        super.onStop()
        mPresenter?.stopSeekBarScheduler()
    }

    override fun finish() {
        // 如果是点击来自视频转音频播放器，需要返回当前播放的音频id
        if (mPresenter?.isFromVideo == true) {
            // The progress is saved before the result is built, so the caller receives the id of
            // the item whose position was just stored.
            mPresenter?.saveProgress()
            val intent = Intent().apply {
                val mediaId = ExoPlayback.getInstance().getCurrentMediaId()
                putExtra("music_id", mediaId)
            }
            // Result code 1 with the "music_id" extra is what the video caller gets back; in every
            // other case the result is left untouched.
            setResult(1, intent)
        }
        super.finish()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            //back Button
            R.id.back_btn -> onBackPressed()

            // The top bar button and the main play button share one toggle path in the presenter.
            R.id.action_btn, R.id.play -> mPresenter?.clickPlayOrPause()

            R.id.last -> mPresenter?.clickLast()

            R.id.next -> mPresenter?.clickNext()

            // audioMenu is lazy, so the first tap on more creates the popup.
            R.id.more_btn -> audioMenu.showAsDropDown(v)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initSpeedView() {
        val currentSpeed = getSpeedString() + "X"
        speed.text = currentSpeed

        speedView.run {
            setSpeed(ExoPlayback.getInstance().getSpeed().toString(), false)
            // The switch reflects the persisted speed switch flag in AudioSpeedManager.
            setSwitch(AudioSpeedManager.getSpeedSwitch(this@BaseAudioPlayActivity))
            setSwitchListener { _, on ->
                AudioSpeedManager.saveSpeedSwitch(this@BaseAudioPlayActivity, on)
                if (on) {
                    // When the switch turns on, the speed currently in effect is stored as the
                    // saved play speed; turning it off only clears the flag.
                    AudioSpeedManager.savePlaySpeed(this@BaseAudioPlayActivity, ExoPlayback.getInstance().getCurrentSpeed())
                }
            }

            // The picker is added to speed_dialog, sized to dp_325 by dp_150 and centred only
            // once; later calls from onResume and updateMediaMetadata refresh just the speed and
            // switch.
            if (!isAdd) {
                findViewById<LinearLayout>(R.id.llt_root_speed_setting).setBackgroundResource(R.drawable.shape_ilearning_audio_speed_bg)
                speed_dialog.addView(getView(), viewLayoutParams)
                val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT).apply {
                    height = resources.getDimensionPixelSize(R.dimen.dp_150)
                    width = resources.getDimensionPixelSize(R.dimen.dp_325)
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                }
                setLayoutParams(layoutParams)
                invalidate()
                requestLayout()
                // Registers this activity as the ISpeed receiver, so a pick comes back through
                // onSpeedSelected; onDestroy undoes this with removeSpeed.
                addSpeed(this@BaseAudioPlayActivity)
            }
        }
    }

    private fun initTopBar() {
        // The lateinit views are assigned here; anything that touches them, such as initListeners
        // or updatePlaybackState, must run after initTopBar.
        topPlayBtn = controlTopBar.findViewById(R.id.action_btn)
        topCurrentText = controlTopBar.findViewById(R.id.current_text)
        topTotalText = controlTopBar.findViewById(R.id.total_text)
        topTitleText = transparentTopBar.findViewById(R.id.title_text)

        // The transparent bar is shown first, matching the expanded app bar; onOffsetChanged swaps
        // bars as the app bar scrolls.
        useCustomView(transparentTopBar)
        initStatusBar()
    }

    private fun initStatusBar() {
        StatusBarCompat.setStatusBarTranslucent(window)
        StatusBarCompat.setLightStatusBar(window, false)
    }

    private lateinit var topPlayBtn: ImageView
    private lateinit var topCurrentText: TextView
    private lateinit var topTotalText: TextView
    private lateinit var topTitleText: TextView

    private var audioLastDisposable: Disposable? = null

    // The order matters: initViews must run before initListeners, which reads topPlayBtn, and the
    // presenter is created only after the views exist so that its early callbacks find them.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_course_play)
        initViews()
        initData()
        initListeners()
        observerRxBus()
    }

    private fun initData() {
        mPresenter = initPresenter()
        mPresenter?.apply {
            // The presenter observes the activity lifecycle before it loads the intent extras.
            lifecycle.addObserver(this)
            initData(intent.extras)
        }
    }

    open fun initViews() {
        initSpeedView()
        initTopBar()

        // Posted so it runs after layout, when top_root has a measured height instead of 0.
        collapsing_layout.post { collapsing_layout.minimumHeight = top_root.height }

        audio_list.layoutManager = LinearLayoutManager(this)
        audio_list.adapter = adapter

        // Restores the sleep timer label at startup; it runs again on each
        // RXBUS_AUDIO_START_OR_STOP_ALARM event.
        setAudioCloseLastTime()
    }

    /**
     * 设置音频播放的音频的结束时间
     * AudioTimerConfig.isCloseAfterCurrentAudio:是否当前播放完音频后结束播放
     */
    private fun setAudioCloseLastTime() {
        // The stored value is compared with System.currentTimeMillis, so it is treated as an
        // absolute wall-clock deadline; 0 or a past time means no timer.
        val elapsedRealtimeMillis = AudioTimerConfig.readAudioCloseInTimeMillis(this)
        var playAudioClose = elapsedRealtimeMillis
        val realtimeMillis = System.currentTimeMillis()
        val is_close_last_audio = AudioTimerConfig.isCloseAfterCurrentAudio(this)
        if (is_close_last_audio) {
            // In close-after-current-audio mode the deadline becomes now plus the remaining time
            // of the current audio, and the stored deadline is ignored.
            playAudioClose = realtimeMillis + AudioTimerConfig.currentAudioRemainderMillisecond()
        }
        if (playAudioClose > 0 && playAudioClose > System.currentTimeMillis()) {
           // Example: a deadline 90000 ms ahead gives closeLong 90000 and the label shows
           // formatElapsedTime(90), that is "01:30".
           val closeLong =  playAudioClose - System.currentTimeMillis()
            tvw_close_last_time?.apply {
                visibility = View.VISIBLE
                text = resources.getString(R.string.audio_close,
                        DateUtils.formatElapsedTime(closeLong/1000))
            }
            startCounterDown(closeLong , is_close_last_audio)
        } else {
            // With no future deadline, any running countdown is disposed and the label is hidden
            // but keeps its layout space.
            audioLastDisposable?.dispose()
            tvw_close_last_time?.visibility = View.INVISIBLE
        }
    }

    // Called once from initData; the returned instance is held in mPresenter for the rest of the
    // activity's life.
    abstract fun initPresenter(): T

    fun initListeners() {
        // Both top bars get the same back and more handlers, since either one can be on screen.
        adapter.onItemClickListener = this
        transparentTopBar.findViewById<ImageView>(R.id.back_btn).setOnClickListener(this)
        transparentTopBar.findViewById<ImageView>(R.id.more_btn).setOnClickListener(this)
        controlTopBar.findViewById<ImageView>(R.id.back_btn).setOnClickListener(this)
        controlTopBar.findViewById<ImageView>(R.id.more_btn).setOnClickListener(this)
        topPlayBtn.setOnClickListener(this)
        app_bar.addOnOffsetChangedListener(this)
        play.setOnClickListener(this)
        last.setOnClickListener(this)
        next.setOnClickListener(this)
        speed.setOnClickListener {
            speedView.enableVisibilityAnimation(true)
            // The speed label toggles the picker; showing it also schedules an automatic hide
            // through hideRootViewDelay.
            if (speedView.visibility == View.VISIBLE) {
                speedView.hideRootView()
            } else {
                speedView.showRootView()
                speedView.hideRootViewDelay()
            }
        }
        seek_bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress is in seconds, because updateTimeLong sets max to duration / 1000, so
                // 125 shows "02:05".
                topCurrentText.text = DateUtils.formatElapsedTime(progress.toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Stops the periodic updates while the user drags, so they do not move the thumb
                // under the finger.
                mPresenter?.stopSeekBarScheduler()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar != null) {
                    // The seek position is passed in seconds, the same unit as the bar.
                    mPresenter?.seekToPosition(seekBar.progress.toLong())
                } else {
                    mPresenter?.seekToPosition(null)
                }
            }

        })
        // Pull-up loads the next page and pull-down loads the previous one; finishLoadNext and
        // finishLoadPrev end these gestures.
        refresh_layout.setOnLoadMoreListener { mPresenter?.loadNext() }
        refresh_layout.setOnRefreshListener { mPresenter?.loadPrev() }
        setScheduleListener()
        setQuickSeekListener()
        setAudioMenuListener()
        setBackTopListener()

        // The title is only clickable outside RalmeRen. This matches updateMediaMetadata, which
        // shows a see-article label in that case.
        if (!CAppProxy.isRalmeRen()) {
            audio_name.setOnClickListener {
                onCoverClick(mPresenter?.getCurrentIndex())
            }
        }
    }

    private fun setScheduleListener() {
        tvw_close_last_time?.setOnClickListener {
            var timerDialog = SchedulerBottomDialog().apply {
                // The item listener is empty, so picking a timer has no effect here; the label is
                // refreshed when the RxBus alarm event arrives.
                setItemClickListener { _, _ -> }
            }
            timerDialog.show(supportFragmentManager, "SchedulerTimer")
        }
    }
    /**
     * @desc 音频快进、快退监听
     *
     */
    private fun setQuickSeekListener() {
        forward.setOnClickListener {
            // true seeks forward and false seeks back, by 15 bar units each, which are seconds.
            calcSeekBarProgress(true)
        }
        backward.setOnClickListener {
            calcSeekBarProgress(false)
        }
    }
    /**
     * 倒计时，读秒
     */
    private fun startCounterDown(closeMillis:Long, isCloseAfterAudio:Boolean) {
        // Any earlier countdown is disposed first, so only one interval ever updates the label.
        audioLastDisposable?.dispose()
        audioLastDisposable = Observable.interval(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // In close-after-audio mode each tick reads the live remainder, so pauses and
                    // seeks are reflected; otherwise time is counted from the start value by tick
                    // index.
                    val millis = if (isCloseAfterAudio) {
                        AudioTimerConfig.currentAudioRemainderMillisecond()

                    } else {
                        // it is the interval tick count; for closeMillis 90000 at tick 5 this
                        // gives 85000 ms, shown as "01:25".
                        closeMillis - it*1000
                    }
                    if (millis <= 0) {
                        // At or below zero the label is hidden, while the interval keeps running
                        // until the next dispose.
                        tvw_close_last_time?.visibility = View.INVISIBLE
                    } else {
                        if (tvw_close_last_time?.visibility == View.INVISIBLE) {
                            tvw_close_last_time?.visibility = View.VISIBLE
                        }
                        tvw_close_last_time?.text = resources.getString(R.string.audio_close,
                                DateUtils.formatElapsedTime(millis/1000))
                    }
                }, {
                    /*Do Nothing*/
                })
    }
    private fun observerRxBus() {
        // The subscription is added to mCompositeDisposable, whose disposal is handled outside
        // this class.
        mCompositeDisposable.add(CommonRxBus.getInstance().toObserverable().subscribe { event -> when (event.code) {
            CommonActionType.RXBUS_AUDIO_START_OR_STOP_ALARM -> setAudioCloseLastTime()
        }
        })
    }


    /* audioMenu作为一个standalone的实例，定义为lazy */
    private val audioMenu: AudioPlayerMenu by lazy {
        AudioPlayerMenu(this)
    }

    private fun setAudioMenuListener() {
        audioMenu.getTimingMenuView()
                .setOnClickListener {
                    // The popup is dismissed before the timer dialog opens, so the two never show
                    // at the same time.
                    audioMenu.dismiss()
                    var timerDialog = SchedulerBottomDialog().apply {
                        setItemClickListener { _, _ -> }
                    }
                    timerDialog.show(supportFragmentManager, "SchedulerTimer")
                }
        audioMenu.getDownloadMenuView()
                .setOnClickListener {
                    audioMenu.dismiss()
                    // disableDownloadMenu only dims this view and turns it off, so this handler no
                    // longer fires after that call.
                    mPresenter?.goToDownload()
                }
    }

    private fun setBackTopListener() {
        tvw_back_top.setOnClickListener {
            with(autoScrollTopAnimation) {
                // The start value is reset to the current offset, because the lazy animator
                // captured offsetY only once.
                setIntValues(offsetY, 0)
                start()
            }
            // The list is scrolled to the top as well, so both the header and the list return to
            // the start.
            audio_list.smoothScrollToPosition(0)
        }
    }

    /**
     * 实时获取滚动位置，以决定显示—返回常规
     */
    private fun setBackTopViewVisibility(appBarCollapse: Boolean) {
        // appBarCollapse is true once the app bar has scrolled its full range.
        if (appBarCollapse) {
            audio_list?.getLayoutManager()?.let {
                if (it is LinearLayoutManager) {
                    val lastPosition = it.findLastVisibleItemPosition()
                    // The button is hidden once the last item is visible; e.g. with 20 items and
                    // lastPosition 19, 19 <= 19 gives GONE.
                    val visibility = if (adapter.getItemCount() - 1 <= lastPosition) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                    startBackTopViewAnimation(visibility)
                }
            }
        } else {
            startBackTopViewAnimation(View.GONE)
        }
    }

    /**
     * 启动缓动
     */
    private fun startBackTopViewAnimation(visibility: Int) {
        // The slide plays only on a real change: it enters from one full view width to the right
        // when GONE turns VISIBLE.
        if (visibility == View.VISIBLE && tvw_back_top != null && tvw_back_top.visibility == View.GONE) {
            val translateAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 1F, Animation.RELATIVE_TO_SELF, 0F,
                    Animation.ABSOLUTE, 0F,
                    Animation.ABSOLUTE, 0F)
            translateAnimation.duration = 500
            tvw_back_top.startAnimation(translateAnimation)
        } else if (visibility == View.GONE && tvw_back_top != null && tvw_back_top.visibility == View.VISIBLE) {
            // When VISIBLE turns GONE it slides out to the right by its own width, using the
            // reverse of the entering slide.
            val translateAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 1F,
                    Animation.ABSOLUTE, 0F,
                    Animation.ABSOLUTE, 0F)
            translateAnimation.duration = 500
            tvw_back_top.startAnimation(translateAnimation)
        }
        // Visibility is set after the animation has started, and it is applied even when no slide
        // ran.
        tvw_back_top.setVisibility(visibility)
    }

    private fun calcSeekBarProgress(flag: Boolean) {
        val progressBar = seek_bar
        progressBar?.apply {
            val viewSize = seek_bar.max
            var progress = seek_bar.progress
            // Bar units are seconds, so each press moves the bar by 15 seconds.
            progress = if (flag) progress + 15  else progress - 15
            progress = if (progress > viewSize) viewSize else progress
            // The result is clamped to 0..max: at max 300, 295 forward gives 300, and 10 backward
            // gives 0.
            progress = if (progress < 0) 0  else progress
            val quickSeekMsg = resources.getString(if (flag) R.string.audio_quick_seek_forward else R.string.audio_quick_seek_backward)
            ToastUtils.toastCenterShort(this@BaseAudioPlayActivity, quickSeekMsg)
            // The bar is set right away so the thumb moves before the player reports the new
            // position.
            seek_bar.progress = progress
            mPresenter?.seekToPosition(progress.toLong())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the play_view animation state, which is otherwise only cleared by a paused, none
        // or stopped state.
        play_view.playing = false
        app_bar.removeOnOffsetChangedListener(this)
        // Unregisters the ISpeed callback added in initSpeedView before the picker is released.
        speedView.removeSpeed(this)
        speedView.onDestory()
        // Ends the sleep countdown interval, which otherwise keeps ticking on its own disposable.
        audioLastDisposable?.dispose()
    }

    abstract override fun onItemClick(position: Int, view: View?)

    open fun onCoverClick(current: Int?) {}

    override fun onSpeedSelected(index: Int, speed: String, speedStr: String) {
        // These values are read before setSpeed, so the analytics event logs the old speed next to
        // the newly picked one.
        val courseId = mPresenter?.courseId
        val blockId = mPresenter?.currentComponent?.blockId
        val audioUrl = ExoPlayback.getInstance().getPlayingAudioUrl()
        val time = ExoPlayback.getInstance().getCurrentStreamPosition()
        val currentSpeed = ExoPlayback.getInstance().getSpeed().toString()
        EdxAnalytics.trackAudioSpeedEvent(courseId, blockId, audioUrl, time, currentSpeed, speed)

        this.speed.text = speed + "X"
        // setSpeed
        ExoPlayback.getInstance().setSpeed(StringUtils.parseFloat(speed))
        speedView.hideRootView()
    }

    @SuppressLint("DefaultLocale")
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // Identical offsets are ignored, which also keeps the manual calls from the animator from
        // redoing work.
        if (verticalOffset != offsetY) {
            offsetY = verticalOffset
            val range = collapsing_layout.height - top_root.height
            // Example: collapsing_layout 600 px and top_root 200 px give a range of 400; an offset
            // of -250 gives fraction 0.625, so the control bar is shown.
            val fraction = abs(verticalOffset.toFloat()) / range
            val collapse = fraction > 0.5f
            useCustomView(if (collapse) controlTopBar else transparentTopBar)

            // The light status bar is set only while collapsed, matching the bar that is shown.
            StatusBarCompat.setLightStatusBar(window, collapse)
            // fore_view goes from clear when expanded to fully opaque at the full range.
            fore_view.alpha = fraction
            // With a null appBarLayout the threshold falls back to 0, so any offset counts as
            // fully collapsed.
            setBackTopViewVisibility(abs(verticalOffset) >= appBarLayout?.totalScrollRange ?: 0)
        }
    }

    private fun useCustomView(view: View) {
        // Only one top bar is attached at a time; removing first keeps the two from stacking.
        top_bar?.removeAllViews()
        top_bar?.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL))
    }

    override fun updateButtonState(playIndex: Int, audioSize: Int) {
        // A list of 0 or 1 items disables both buttons.
        if (audioSize <= 1) {
            setButtonState(false, last)
            setButtonState(false, next)
            return
        } else {
            // Example: playIndex 0 with audioSize 3 disables last and enables next; playIndex 2
            // enables last and disables next.
            setButtonState(playIndex > 0, last)
            setButtonState(playIndex < audioSize - 1, next)
        }
    }

    private fun setButtonState(enable: Boolean, btn: ImageView) {
        btn.isEnabled = enable
        btn.alpha = if (enable) 1F else 0.4F
    }

    override fun updateMediaMetadata(metadata: MediaMetadataCompat?) {
        // The adapter uses this id to mark the playing row.
        adapter.playingMediaId = metadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
        val isILearnning = CAppProxy.isRalmeRen()
        if (isILearnning) {
            audio_name.text = metadata?.description?.title
        } else{
            audio_name.text = getString(R.string.edx_audio_see_article)
            audio_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_document, 0, 0, 0)
        }
        // The speed label and picker are refreshed for each new item, keeping them in step with
        // the singleton.
        val speed = getSpeedString() + "X"
        this.speed.text = speed
        speedView.setSpeed(ExoPlayback.getInstance().getSpeed().toString(), false)
        var index = 0
        var queueItem: MediaSessionCompat.QueueItem? = null
        // The queue is searched for the item with the metadata's media id; with duplicates the
        // last match wins, and with no match the index stays 0.
        adapter.audioList?.forEachIndexed { i, item ->
            if (item.description?.mediaId == metadata?.description?.mediaId) {
                index = i
                queueItem = item
            }
        }
        val localPath = queueItem?.description?.mediaUri?.toString()
        // The queue item's media URI is checked for a local file, and a toast tells the user when
        // the item plays from local storage.
        if (CommonUtils.hasLocalAudio(localPath)) {
            ToastUtils.toastCenterShort(this, this.getString(R.string.prompt_local_audio))
        }
        updateButtonState(index, adapter.audioList?.size ?: 0)
    }

    override fun updatePlaybackState(state: PlaybackStateCompat?) {
        when (state?.state) {
            PlaybackStateCompat.STATE_PLAYING -> {
                play.setImageResource(R.drawable.ico_audio_pause)
                topPlayBtn.setImageResource(R.drawable.ico_top_pause)
                play_view.playing = true
                // The progress updates run only while playing; paused, none, stopped and buffering
                // all stop them.
                mPresenter?.startSeekBarScheduler()
            }
            PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_NONE, PlaybackStateCompat.STATE_STOPPED -> {
                play.setImageResource(R.drawable.ico_audio_play)
                topPlayBtn.setImageResource(R.drawable.ico_top_play)
                play_view.playing = false
                mPresenter?.stopSeekBarScheduler()
            }
            PlaybackStateCompat.STATE_BUFFERING -> {
                mPresenter?.stopSeekBarScheduler()
            }
        }
        // The spinner shows only while buffering, and any other state, including null, hides it.
        progress_bar.visibility = if (state?.state == PlaybackStateCompat.STATE_BUFFERING) View.VISIBLE else View.GONE
        // The raw state is passed to the adapter so it can draw the playing row.
        adapter.playbackState = state?.state
    }

    override fun updateTimeLong(duration: Long) {
        if (duration > 0) {
            // Duration is in milliseconds and the bar works in whole seconds; 185400 ms gives max
            // 185 and "03:05". A value of 0 or less changes nothing.
            val maxInSecond = duration / 1000
            val formatDuration = DateUtils.formatElapsedTime(maxInSecond)
            seek_bar.max = maxInSecond.toInt()
            topTotalText.text = formatDuration
        }
    }

    override fun updateSecondaryProgress(secondaryProgress: Int) {
        seek_bar.secondaryProgress = secondaryProgress
    }

    override fun updateProgress(progress: Int) {
        // Only values below the current max are applied, so the thumb stays in range.
        if (progress < seek_bar.max) {
            seek_bar.progress = progress
        }
    }

    override fun updateDownloadState(index: Int) {
        // Out-of-range indices, including -1, are ignored.
        if (index > -1 && index < adapter.getItemCount()) {
            adapter.notifyItemChanged(index)
        }
    }

    override fun resetPlayer() {
        adapter.playingMediaId = null
        // The adapter's row state is cleared first, before the presenter rebuilds the queue from
        // the intent.
        adapter.playbackState = PlaybackStateCompat.STATE_NONE

        topPlayBtn.setImageResource(R.drawable.ico_top_play)
        play.setImageResource(R.drawable.ico_audio_play)
        // updateTimeLong ignores 0, so the seek bar max and total text keep their old values until
        // the next positive duration arrives.
        updateTimeLong(0)
        updateProgress(0)
        updateSecondaryProgress(0)

        mPresenter?.changeMusicQueue(intent)
        // The scheduler is restarted after the queue has been rebuilt.
        mPresenter?.startSeekBarScheduler()
    }

    override fun setCourseTitle(courseTitle: String?) {
        topTitleText.text = courseTitle
    }

    abstract fun getAudioComponents(courseId: String?): List<CourseComponent>

    @SuppressLint("SetTextI18n")
    override fun setAudioList(audios: List<MediaSessionCompat.QueueItem>?, courseId: String?) {
        adapter.audioList = audios

        // The components are set only when the list is not empty, so an empty result keeps the
        // adapter's earlier audios.
        if (getAudioComponents(courseId).isNotEmpty()) {
            adapter.audios = getAudioComponents(courseId)
        }
        // A null list counts as 0 items.
        val countText = this@BaseAudioPlayActivity.getString(R.string.str_audiolist_size, (audios?.size ?: 0).toString())
        audio_count.text = countText
    }

    override fun setIsFromAudioCourse(isFromAudioCourse: Boolean) {
        adapter.isFromAudioCourse = isFromAudioCourse
    }

    override fun setDefaultIndex(defaultIndex: Int) {
        // The sentinel value means no starting item, so the list keeps its position.
        if (defaultIndex == PlaybackManager.UNKNOWN_DEFAULT_INDEX) return
        (audio_list.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(defaultIndex, 0)
    }

    override fun updateList() {
        adapter.notifyDataSetChanged()
    }

    override fun checkFloatingPermission() {
        AudioFloatingViewManager.checkFloatWindowPermissionWithDialog(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the floating window permission flow is handled here, with an empty completion
        // callback.
        AudioFloatingViewManager.onActivityResult(this, requestCode) {}
    }

    override fun exitTransition() {
        // Opening from the floating view exits with no animation; any other source uses the base
        // transition.
        if (mPresenter?.from == "AUDIO_FLOATING_VIEW") {
            overridePendingTransition(0, 0)
        } else {
            super.exitTransition()
        }
    }

    override fun disableDownloadMenu() {
        audioMenu.getDownloadMenuView().alpha = 0.2f
        audioMenu.getDownloadMenuView().isEnabled = false
    }

    override fun setLoadPrevEnable(loadPrevEnable: Boolean) {
        refresh_layout.setEnableRefresh(loadPrevEnable)
    }

    override fun setLoadNextEnable(loadNextEnable: Boolean) {
        refresh_layout.setEnableLoadMore(loadNextEnable)
    }

    override fun finishLoadPrev(noMoreData: Boolean) {
        refresh_layout.finishRefresh()
        // noMoreData turns off pull-down, so no further previous pages are requested.
        setLoadPrevEnable(!noMoreData)
    }

    override fun finishLoadNext(noMoreData: Boolean) {
        refresh_layout.finishLoadMore()
        // The same rule applies to pull-up and loading the next page.
        setLoadNextEnable(!noMoreData)
    }

    override fun closePage() {
        // This goes through finish, so the video result is still set when the presenter closes the
        // page.
        finish()
    }
}
