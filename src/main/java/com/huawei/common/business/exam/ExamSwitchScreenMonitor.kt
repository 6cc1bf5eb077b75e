/*
 * Counts how often a user leaves an exam screen. It warns after each leave and reports to the
 * listener once the allowed number is passed. As a lifecycle observer, onPause adds one to a count
 * kept in SharedPreferences under an exam-and-user key, but only while canRecord is set. onResume
 * reads that count back and either shows an alert dialog or calls moreThenAllowedSwitch. canRecord
 * is set by the home/recent-apps broadcast receiver or by leavedExam, and is cleared once an alert
 * is shown. Nothing is counted until buildExamAndListener supplies a non-empty exam id and a
 * positive maximum.
 */
package com.huawei.common.business.exam

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.huawei.common.base.R
import com.huawei.common.utils.other.SharedPreferencesUtil
import com.huawei.common.widget.dialog.CenterDialogFragment
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The context is used both to register the broadcast receiver and to host dialogs; dialogs only
 * appear when it is a FragmentActivity.
 */
class ExamSwitchScreenMonitor(
    /**
     * 用户id
     */
    private val userName: String?,
    val context: Context
) : DefaultLifecycleObserver {
    /**
     * 记录的试卷id
     */
    private var examResultId: String? = null

    /**
     * 允许的最大切屏次数
     */
    private var maxSwitchCount = 0
    /**
     * The count the last alert was shown for. onResume alerts again only when the stored count
     * differs from this or canRecord is set; it starts at 0, so a stored 0 alone never alerts.
     */
    private var currentCount = 0
    /**
     * Set true by the receiver for home or recent-apps, or by leavedExam. It is set false by any
     * other broadcast reason and after an alert is shown in onResumeCheckSwitch.
     */
    private var canRecord = false
    /**
     * Kept so onPauseRecordSwitch can dismiss an alert that is still open when the screen is left.
     */
    private var examAlertDialog: CenterDialogFragment? = null
    /**
     * Makes register and unregister each run at most once per cycle; unregistering a receiver that
     * is not registered throws IllegalArgumentException.
     */
    private val hasRegisterCloseSystemReceiver = AtomicBoolean(false)
    /**
     * On devices matched by hasBugsReceiveRecentApps, limits recent-apps recording in the receiver
     * to once until the next onResume clears it.
     */
    private val hasRecordRecentApps = AtomicBoolean(false)
    /**
     * Lazy, so register and unregister always act on the same receiver instance.
     */
    private val homeWatcherReceiver by lazy { HomeWatcherReceiver() }

    /**
     * 切屏动作
     */
    @ExamSwitchAction
    internal var actionOfSwitchOver = 0

    var switchScreenListener: OnSwitchScreenListener? = null

    /**
     * False when the listener asks to be ignored, when no exam id is set, or when the maximum is 0
     * or less; for example, an exam id with a maximum of 0 still disables counting.
     */
    fun enableSwitch(): Boolean {
        if (switchScreenListener != null && switchScreenListener?.ignore() == true) {
            return false
        }
        if (examResultId.isNullOrEmpty()) {
            return false
        }
        return maxSwitchCount > 0
    }

    /**
     * 获取最大切屏数
     */
    fun maxSwitchCount(): Int {
        return maxSwitchCount
    }

    /**
     * 获取试卷id
     */
    fun examResultId(): String? {
        return examResultId
    }

    /**
     * 切屏超限后是否提交试卷-[ExamSwitchScreenMonitor.ACTION_SWITCH_FORCE_SUBMIT]
     */
    fun canSubmitAfterSwitchOver() = actionOfSwitchOver == ACTION_SWITCH_FORCE_SUBMIT

    /**
     * 生成记录切屏的key
     */
    private fun generateKey(): String {
        // Scopes the stored count to one exam and one user; for exam "e1" and user "u" the key is
        // "examSwitch-e1-u", and a null user appears as the text "null".
        return "examSwitch-${examResultId}-${userName}"
    }

    /***
     * 重新构造考试信息和监听
     */
    @JvmOverloads
    fun buildExamAndListener(maxSwitchCount: Int, examResultId: String,
                             actionOfSwitchOver: Int = 0
    ) {
        // Fields are assigned before enableSwitch runs, so the listener's enable flag reflects the
        // new exam values.
        this.maxSwitchCount = maxSwitchCount
        this.examResultId = examResultId
        this.actionOfSwitchOver = actionOfSwitchOver
        switchScreenListener?.enable(enableSwitch())
    }

    /**
     * 用户离开考试
     */
    fun leavedExam() {
        // Lets the next onPause count as a switch even without a home or recent-apps broadcast.
        canRecord = true
    }

    /**
     * On most devices the receiver is only registered while in the foreground. On matched devices
     * it stays registered from onCreate, and only the recent-apps flag is reset here.
     */
    override fun onResume(owner: LifecycleOwner) {
        if (!hasBugsReceiveRecentApps()) {
            registerHomeKey()
        } else {
            hasRecordRecentApps.set(false)
        }
        onResumeCheckSwitch()
    }

    /**
     * Unregisters before recording; a home-key broadcast arrives before the pause, so canRecord is
     * already decided when onPauseRecordSwitch runs.
     */
    override fun onPause(owner: LifecycleOwner) {
        Log.i("ExamSwitch", "onPause")
        if (!hasBugsReceiveRecentApps()) {
            unRegisterHomeKey()
        }
        onPauseRecordSwitch()
    }

    /**
     * Matched devices register the receiver for the whole lifecycle instead of per resume.
     */
    override fun onCreate(owner: LifecycleOwner) {
        if (hasBugsReceiveRecentApps()) {
            registerHomeKey()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        Log.i("ExamSwitch", "onDestroy")
        if (hasBugsReceiveRecentApps()) {
            unRegisterHomeKey()
        }
    }

    /**
     * True only at SDK level 24 (N) or lower and when the brand or manufacturer is "huawei",
     * compared case-insensitively.
     */
    private fun hasBugsReceiveRecentApps() = Build.VERSION.SDK_INT <= Build.VERSION_CODES.N && isHuaweiDevices()

    private fun isHuaweiDevices(): Boolean {
        return "huawei".equals(Build.BRAND, true) || "huawei".equals(Build.MANUFACTURER, true)
    }

    private fun registerHomeKey() {
        // getAndSet returns the old value, so only the first call after an unregister actually
        // registers.
        if (hasRegisterCloseSystemReceiver.getAndSet(true).not()) {
            context.registerReceiver(homeWatcherReceiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        }
    }

    private fun unRegisterHomeKey() {
        if (hasRegisterCloseSystemReceiver.getAndSet(false)) {
            context.unregisterReceiver(homeWatcherReceiver)
        }
    }


    /**
     * 在前台时查看切屏次数
     */
    private fun onResumeCheckSwitch() {
        if (enableSwitch().not()) {
            return
        }
        // A stored value of -1 is taken as no count recorded yet, so no alert is shown.
        val switchCount = SharedPreferencesUtil.getInt(context, generateKey())
        if (-1 == switchCount) {
            return
        }

        // With a maximum of 3, a stored 4 reports the overflow and shows no dialog, while a stored
        // 3 still reaches the alert below.
        if (switchCount > maxSwitchCount) {
            switchScreenListener?.moreThenAllowedSwitch()
            return
        }
        // Alerting then clearing canRecord and syncing currentCount keeps a plain resume with an
        // unchanged count from showing the same alert twice.
        if (canRecord || switchCount != currentCount) {
            showSwitchAlert(switchCount)
            canRecord = false
            currentCount = switchCount
        }
    }

    /**
     * 在后台时记录切屏操作
     */
    private fun onPauseRecordSwitch() {
        // Runs on every pause, even when nothing is recorded, so no alert stays over the screen
        // the user left.
        examAlertDialog?.dismiss()
        if (canRecord.not()) {
            return
        }
        if (enableSwitch()) {
            var switchCount = SharedPreferencesUtil.getInt(context, generateKey())
            // Negative stored values such as -1 count as 0, so the first switch stores 1.
            if (switchCount < 0) {
                switchCount = 0
            }
            val newCount = switchCount + 1
            SharedPreferencesUtil.putInt(context, generateKey(), newCount)
            switchScreenListener?.onSwitch(newCount)
            // 与记录前的次数比较
            if (switchCount > maxSwitchCount) {
                switchScreenListener?.moreThenAllowedSwitch()
            }
        }
    }

    /**
     * The key depends on examResultId and userName, so this must run while both still hold the
     * finished exam's values.
     */
    fun clearOnExamFinished() {
        SharedPreferencesUtil.clear(context, generateKey())
    }

    /**
     * The listener is always told about the alert; the dialog itself needs a FragmentActivity
     * context. The message template is chosen by actionOfSwitchOver.
     */
    private fun showSwitchAlert(switchCount: Int) {
        switchScreenListener?.onSwitchAlert(switchCount, maxSwitchCount)
        val act = context
        if (act is FragmentActivity) {
            val currentCount = switchCount.toString()
            val maxCount = maxSwitchCount.toString()
            val tips = when (actionOfSwitchOver) {
                ACTION_SWITCH_FORCE_SUBMIT -> {
                    act.resources.getString(R.string.exam_switch_check_force_submit, maxCount, currentCount)
                }
                ACTION_SWITCH_CONTINUE_DO -> {
                    act.resources.getString(R.string.exam_switch_check_continue, currentCount)
                }
                else -> {
                    act.resources.getString(R.string.exam_switch_check, maxCount, currentCount)
                }
            }

            val fragment = CenterDialogFragment.newInstance(
                tips, null, null, null, true, true
            )
            fragment.lifeCycle = object : CenterDialogFragment.LifeCycle {
                override fun onViewInit(rootView: View) {
                    rootView.findViewById<TextView>(R.id.tvw_message)?.run {
                        val spannable = SpannableStringBuilder(tips)
                        // Finds the numbers in the message so they can be coloured. The maximum is
                        // searched only after the first match of the current count. The searches
                        // ignore case.
                        val currentCountIndex = spannable.indexOf(currentCount, 0, true)
                        val maxCountIndex = spannable.indexOf(
                            maxCount, currentCount.length + currentCountIndex, true
                        )
                        when (actionOfSwitchOver) {
                            ACTION_SWITCH_FORCE_SUBMIT -> {
                                // This return leaves onViewInit before text is set, so the dialog
                                // keeps its uncoloured message when either number is not found.
                                if ((maxCountIndex == -1) || (currentCountIndex == -1)) return
                                fragment.context?.let {
                                    val color = ContextCompat.getColor(it, R.color.edx_exam_switch_alert)
                                    spannable.setSpan(ForegroundColorSpan(color), maxCountIndex, maxCountIndex + maxCount.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                    spannable.setSpan(ForegroundColorSpan(color), currentCountIndex, currentCountIndex + currentCount.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                }
                            }
                            ACTION_SWITCH_CONTINUE_DO -> {
                                // Only the current count is coloured in the continue case, so a
                                // missing maximum does not matter here.
                                if (currentCountIndex == -1) return
                                fragment.context?.let {
                                    val color = ContextCompat.getColor(it, R.color.edx_exam_switch_alert)
                                    spannable.setSpan(ForegroundColorSpan(color), currentCountIndex, currentCountIndex + currentCount.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                }
                            }
                            else -> {
                                if ((maxCountIndex == -1) || (currentCountIndex == -1)) return
                                fragment.context?.let {
                                    val color = ContextCompat.getColor(it, R.color.edx_exam_switch_alert)
                                    spannable.setSpan(ForegroundColorSpan(color), maxCountIndex, maxCountIndex + maxCount.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                    spannable.setSpan(ForegroundColorSpan(color), currentCountIndex, currentCountIndex + currentCount.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                }
                            }
                        }
                        text = spannable
                    }
                }
            }

            // Stored so the next onPause can dismiss it.
            examAlertDialog = fragment
            examAlertDialog?.show(act.supportFragmentManager, "maxSwitchCount")

        }
    }

    companion object {
        /**
         * 切屏分数超限后不允许做题
         */
        const val ACTION_SWITCH_FORCE_SUBMIT = 1

        /**
         * 允许做题
         */
        const val ACTION_SWITCH_CONTINUE_DO = 2
        /**
         * 在考试进入前的提示弹窗
         * 在对话框上添加切屏提示
         * @param switchCount 允许切屏的次数
         */
        @JvmOverloads
        fun checkEnableSwitchListener(context: Context, switchCount: Int, resultClick: View.OnClickListener,
                                      actionOfSwitchOver: Int? = null
                                     ): Boolean {
            // Returns true only when the dialog is actually shown; a non-positive limit or a
            // context that is not a FragmentActivity returns false and shows nothing.
            if (switchCount <= 0) return false
            val maxCount = switchCount.toString()
            val act = context
            if (act is FragmentActivity) {
                val title = act.resources.getString(R.string.exam_note_title)
                val highLightTip = act.resources.getString(R.string.exam_note_highlight)
                val tipOfRule = act.resources.getString(R.string.exam_note_tip)
                // The force-submit and continue variants use their own rule text; the default
                // joins the general tip and the one-rule text with a blank line.
                val tips = if (actionOfSwitchOver == ACTION_SWITCH_FORCE_SUBMIT) {
                    act.resources.getString(R.string.exam_note_rule_force_submit, maxCount, highLightTip)
                } else if (actionOfSwitchOver == ACTION_SWITCH_CONTINUE_DO) {
                    act.resources.getString(R.string.exam_note_rule_continue, maxCount, highLightTip)
                } else {
                    tipOfRule + "\n\n" + act.resources.getString(R.string.exam_note_one_rule, maxCount, highLightTip)
                }

                val fragment = CenterDialogFragment.newInstance(
                    tips, title
                )
                fragment.positiveClick = resultClick
                fragment.lifeCycle = object : CenterDialogFragment.LifeCycle {
                    override fun onViewInit(rootView: View) {
                        // The rule tip, the highlighted phrase and the limit each get coloured and
                        // bolded at their first match.
                        val spannable = SpannableStringBuilder(tips)
                        setForegroundColorSpan(context, spannable, tipOfRule)
                        setForegroundColorSpan(context, spannable, highLightTip)
                        setForegroundColorSpan(context, spannable, maxCount)

                        rootView.findViewById<TextView>(R.id.tvw_message)?.run {
                            text = spannable
                            gravity = Gravity.START or Gravity.CENTER_VERTICAL
                            // Sets 25dp padding on the sides and bottom and keeps the existing top
                            // padding.
                            val edgeSpace = act.resources.getDimensionPixelSize(R.dimen.dp_25)
                            val topSpace = paddingTop
                            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                            setPadding(edgeSpace, topSpace, edgeSpace, edgeSpace)
                        }
                        rootView.findViewById<View>(R.id.title_line)?.run {
                            visibility = View.GONE
                        }
                        rootView.findViewById<TextView>(R.id.tvw_title)?.run {
                            setTextColor(ContextCompat.getColor(context, R.color.x333333))
                            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                            typeface = Typeface.DEFAULT_BOLD
                        }
                    }
                }
                fragment.show(act.supportFragmentManager, "switchTip")
                return true
            }
            return false
        }

        /**
         * Styles only the first case-insensitive match of targetString; when it is absent the
         * spannable is left unchanged.
         */
        fun setForegroundColorSpan(context: Context, spannable: SpannableStringBuilder, targetString: String) {
            val startIndex = spannable.indexOf(targetString, 0, true)
            val color = ContextCompat.getColor(context, R.color.edx_exam_switch_alert)
            if (-1 != startIndex) {
                spannable.setSpan(ForegroundColorSpan(color), startIndex, startIndex + targetString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.setSpan(StyleSpan(Typeface.BOLD), startIndex, startIndex + targetString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        /**
         * 点击结束考试和退出前的对话框
         */
        fun switchAlertOnClosePaper(
            context: Context, switchScreenMonitor: ExamSwitchScreenMonitor, resultClick: View.OnClickListener
        ): Boolean {
            // Returns false with no dialog when counting is disabled, so the caller can go ahead
            // on its own.
            if (switchScreenMonitor.enableSwitch().not()) return false
            val act = context
            if (act is FragmentActivity) {
                val tips = act.resources.getString(R.string.exam_switch_close_alert)
                val sure = act.resources.getString(R.string.exam_switch_close_confirm)
                val cancel = act.resources.getString(R.string.exam_switch_close_cancel)
                val fragment = CenterDialogFragment.newInstance(
                    message = tips, pTitle = sure, nTitle = cancel
                )
                // leavedExam runs before the caller's click handler, so the pause caused by
                // leaving is counted.
                fragment.positiveClick = object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // 离开考试，需要记录切屏次数
                        switchScreenMonitor.leavedExam()
                        resultClick.onClick(v)
                    }
                }
                fragment.show(act.supportFragmentManager, "finishAlert")
                return true
            }
            return false
        }
    }

    /**
     * Registered for ACTION_CLOSE_SYSTEM_DIALOGS; its "reason" extra tells home and recent-apps
     * presses apart from other causes.
     */
    inner class HomeWatcherReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (context != null && intent != null) {
                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.action, ignoreCase = true)) {
                    val systemDialogReason = intent.getStringExtra("reason")
                    Log.i("ExamSwitch", "key : $systemDialogReason")
                    // Only "homekey" and "recentapps" allow recording; "assist", "lock" and any
                    // other reason turn it off.
                    canRecord = when (systemDialogReason) {
                        "homekey"-> true

                        "recentapps"-> true
                        "assist", "lock"-> false
                        else -> false
                    }
                    // On matched devices a recent-apps press records the switch right away, once
                    // until onResume resets the flag. A home press only sets the flag, so a later
                    // recent-apps press is not recorded here.
                    if (hasBugsReceiveRecentApps() && canRecord) {
                        if (systemDialogReason == "recentapps") {
                            if (!hasRecordRecentApps.get()) {
                                onPauseRecordSwitch()
                            }

                        }
                        hasRecordRecentApps.set(true)
                    }
                }
            }

        }
    }

}
