package com.ralmeren.mcourse.views.dashboard.achievement

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.ralmeren.mcourse.R

/**
 * Explains how the course score of the achievement tab is reached and when the course is passed.
 */
class ScoreIntroDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.course_ui_score_rule)
            .setMessage(R.string.course_score_rule_intro)
            .setPositiveButton(R.string.sure, null)
            .create()
    }
}
