/*
 * Shows a bottom-sheet list of sleep-timer options for audio playback and acts on the one picked.
 * When the view is created, setOptionData builds one SchedulerOption per entry of the audio_stop
 * string array and restores the saved choice from AudioTimerConfig as JSON. If a close time lies
 * ahead, it also shows a title that startCounterDown refreshes each second. Clicks reach the
 * handler installed by setItemClickListener, which saves the option, either schedules or cancels
 * an exact AlarmManager broadcast, and dismisses the sheet. Countdown subscriptions live in
 * compositeDisposable until onDestroyView clears them.
 */
package com.huawei.common.library.audio.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.huawei.common.base.R
import com.huawei.common.library.audio.playback.ExoPlayback
import com.huawei.common.utils.fixStatusBarHasBlackBackground
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.layout_audio_dialog_scheduler.*
import java.util.concurrent.TimeUnit

class SchedulerBottomDialog : BottomSheetDialogFragment() {

    private val scheduleAdapter: SchedulerAdapter by lazy {
        SchedulerAdapter()
    }

    /**
     * Indexed by option position, so an option's position field and its index in this list agree;
     * the click handler and the restore step rely on this.
     */
    internal val scheduleOptions = mutableListOf<SchedulerOption>()
    private val compositeDisposable: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_audio_dialog_scheduler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fixStatusBarHasBlackBackground()

        setOptionData()
        setListeners()
        recycler_view.adapter = scheduleAdapter
        recycler_view.layoutManager = LinearLayoutManager(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the one-second countdown so it no longer touches views that have been torn down.
        compositeDisposable.clear()
    }

    private fun setOptionData() {
        context?.apply {
            val titles = resources.getStringArray(R.array.audio_stop)
            var idx = 0
            for (key in titles) {
                // Only the 15- and 30-minute entries get a preset duration in seconds (900 and
                // 1800). The other entries keep 0 until a pick fills in the value, from the
                // custom-time dialog or from the current audio's remaining time.
                val time = when (idx) {
                    AudioTimerConfig.INDEX_15MIN_CLOSE -> 15 * 60L
                    AudioTimerConfig.INDEX_30MIN_CLOSE -> 30 * 60L
                    else -> 0L
                }
                scheduleOptions.add(SchedulerOption(idx++, key, time, false))
            }
        }

        //init selected
        val strJson = AudioTimerConfig.getSchedulerConfig(context)
        // The saved option replaces the default at its stored position, bringing its check flag
        // and value with it. Malformed JSON is ignored and leaves the defaults in place.
        if (strJson.isNotEmpty()) {
            try {
                val schedulerOption = Gson().fromJson<SchedulerOption>(strJson, SchedulerOption::class.java)
                scheduleOptions[schedulerOption.position] = schedulerOption
            } catch (e: JsonSyntaxException) {
            }
        }
        val selectedOptions = scheduleOptions.filter { it.check }
        // Falls back to checking the first entry when nothing was restored as checked.
        if (selectedOptions.isEmpty()) {
            scheduleOptions[0].check = true
        }
        scheduleAdapter.setNewData(scheduleOptions)

        var endTimePlanTime = AudioTimerConfig.readAudioCloseInTimeMillis(context)
        val currentTime = System.currentTimeMillis()
        val closeAfterCurrentAudio = AudioTimerConfig.isCloseAfterCurrentAudio(context)
        // In close-after-current-audio mode the stored time is ignored and the end is taken as now
        // plus the remaining play time.
        if (closeAfterCurrentAudio) {
            endTimePlanTime = currentTime + AudioTimerConfig.currentAudioRemainderMillisecond()
        }
        // No countdown is shown when no close time is set or it has already passed.
        if (endTimePlanTime <= 0 || endTimePlanTime <= currentTime) return
        context?.apply {
            val endTimeMillisecond = endTimePlanTime - currentTime
            tvw_schedule_title.visibility = View.VISIBLE
            tvw_schedule_title.text = resources.getString(R.string.audio_close, formatEndTimeSecond(endTimeMillisecond))
            startCounterDown(endTimeMillisecond, closeAfterCurrentAudio)
        }
    }

    private fun setListeners() {
        tvw_close.setOnClickListener {
            dismiss()
        }
    }

    internal fun onSchedulerSelected(position: Int, option: SchedulerOption) {
        option.check = true
        AudioTimerConfig.saveScheduler2Config(context, option)
        // Only the picked option is set to checked here; the adapter redraws the check marks from
        // the position.
        scheduleAdapter.refreshChecked(position)
    }

    internal fun startAudioAlarm(second: Long) {
        val millisecond = second * 1000
        // Does nothing, not even the toast, while the fragment is detached from an activity.
        val context = activity ?: return
        val notRemindStr = context.getString(R.string.audio_stop_play, formatEndTimeSecond(millisecond))
        if (notRemindStr.isNotEmpty()) {
            ToastUtils.toastCenterShort(context, notRemindStr)
        }
        val am = context.getSystemService(Context.ALARM_SERVICE) ?: return
        // For example, 900 seconds becomes 900000 ms added to the current wall-clock time, and
        // RTC_WAKEUP lets the broadcast fire even while the device sleeps.
        val triggerAtMillis = System.currentTimeMillis() + millisecond
        (am as AlarmManager).setExact(
            AlarmManager.RTC_WAKEUP, triggerAtMillis, createAudioClosePendingIntent()
        )
        // The trigger time is stored, and the bus event lets other subscribers know the alarm
        // changed.
        AudioTimerConfig.saveAudioCloseTimeMillis(context, triggerAtMillis)
        CommonRxBus.getInstance().send(CommonRxBus.Event(CommonActionType.RXBUS_AUDIO_START_OR_STOP_ALARM))
    }

    private fun createAudioClosePendingIntent(): PendingIntent {
        val intentCancelAudio = Intent("broadcast.audio.close")
        // always create a new intent instead of reusing the previous one
        return PendingIntent.getBroadcast(context, 100, intentCancelAudio, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    internal fun cancelAudioAlarm() {
        val context = activity ?: return
        val am = context.getSystemService(Context.ALARM_SERVICE) ?: return
        (am as AlarmManager).cancel(createAudioClosePendingIntent())
        // Clears the stored close time so setOptionData shows no countdown afterwards.
        AudioTimerConfig.clearAudioCloseTimeMillis(context)
        CommonRxBus.getInstance().send(CommonRxBus.Event(CommonActionType.RXBUS_AUDIO_START_OR_STOP_ALARM))
    }

    internal fun formatEndTimeSecond(millisecond: Long): String {
        // For example, 90500 ms is truncated to 90 s, which formatElapsedTime renders as "01:30".
        val second = millisecond / 1000L
        return DateUtils.formatElapsedTime(second)
    }

    private fun startCounterDown(closeMillis: Long, isCloseAfterAudio: Boolean) {
        compositeDisposable.add(
            Observable.interval(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The tick value counts up from 0. With closeMillis = 5000, the title shows
                    // 5000, 4000 and so on until it reaches 0 and hides. In current-audio mode the
                    // remaining time is read again on every tick.
                    val remainderMillisec = if (isCloseAfterAudio) AudioTimerConfig.currentAudioRemainderMillisecond()
                    else closeMillis - it * 1000L
                    // Null checks guard against ticks that arrive after the views are gone.
                    context?.apply {
                        if (remainderMillisec <= 0L) {
                            tvw_schedule_title?.visibility = View.GONE
                        } else {
                            if (tvw_schedule_title != null && tvw_schedule_title.visibility == View.GONE) {
                                tvw_schedule_title?.visibility = View.VISIBLE
                            }
                            tvw_schedule_title?.text = resources.getString(R.string.audio_close,
                                formatEndTimeSecond(remainderMillisec))
                        }
                    }
                }, {}))
    }

    fun setItemClickListener(listener: (idx: Int, option: SchedulerOption) -> Unit) {
        scheduleAdapter.setOnItemClickListener { _, _, position ->
            val schedulerOption = scheduleOptions[position]
            // The caller's listener runs first, before the built-in handling for the position.
            listener(position, schedulerOption)
            when (position) {
                AudioTimerConfig.INDEX_DEFAULT_CLOSE -> {
                    onSchedulerSelected(position, schedulerOption)
                    cancelAudioAlarm()
                    dismiss()
                }
                AudioTimerConfig.INDEX_15MIN_CLOSE, AudioTimerConfig.INDEX_30MIN_CLOSE -> {
                    onSchedulerSelected(position, schedulerOption)
                    startAudioAlarm(schedulerOption.value)
                    dismiss()
                }
                AudioTimerConfig.INDEX_CUSTOM_TIME_CLOSE -> {
                    // The sheet stays open until a time is confirmed. The confirmed seconds then
                    // overwrite the option's value before it is saved and scheduled.
                    val customTimeBottomDialog = CustomScheduleTimeBottomDialog()
                    customTimeBottomDialog.onConfirmClick = { second ->
                        schedulerOption.value = second
                        onSchedulerSelected(position, schedulerOption)
                        startAudioAlarm(schedulerOption.value)
                        dismiss()
                    }
                    customTimeBottomDialog.show(childFragmentManager, "custom_timer")
                }
                AudioTimerConfig.INDEX_CURRENT_AUDIO_CLOSE -> {
                    val exoPlayback = ExoPlayback.getInstance()
                    val currentMediaId = exoPlayback.currentMediaId
                    // With no current media there is nothing to wait for, so the sheet just closes
                    // without saving.
                    if (currentMediaId.isNullOrEmpty()) {
                        dismiss()
                        return@setOnItemClickListener
                    } else {
                        val millisecond = AudioTimerConfig.currentAudioRemainderMillisecond()
                        // No alarm is scheduled in this mode. Any pending one is cancelled, and
                        // the saved option records the remaining seconds.
                        schedulerOption.value = millisecond / 1000L
                        onSchedulerSelected(position, schedulerOption)
                        cancelAudioAlarm()
                        context?.apply {
                            val notRemindStr = getString(R.string.audio_stop_play, formatEndTimeSecond(millisecond))
                            if (notRemindStr.isNotEmpty()) {
                                ToastUtils.toastCenterShort(this, notRemindStr)
                            }
                        }
                        dismiss()
                    }
                }
                else -> dismiss()
            }
        }
    }

}
