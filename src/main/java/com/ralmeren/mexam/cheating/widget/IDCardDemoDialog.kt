package com.ralmeren.mexam.cheating.widget

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ralmeren.mexam.R
import com.ralmeren.mexam.utils.DialogConfig.setDialogBackground
import com.ralmeren.mexam.utils.DialogConfig.setDialogCanCancel
import com.ralmeren.mexam.utils.DialogConfig.setDialogWidth

/**
 * Shows an example of the ID photo the check expects: the whole card, flat and readable.
 */
class IDCardDemoDialog : DialogFragment() {

    override fun onStart() {
        super.onStart()
        setDialogWidth(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setDialogWidth(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_exam_dialog_idcard_demo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setDialogBackground(this)
        setDialogCanCancel(this, true)
        requireView().findViewById<TextView>(R.id.tvw_know)
            .setOnClickListener { dismiss() }
    }
}
