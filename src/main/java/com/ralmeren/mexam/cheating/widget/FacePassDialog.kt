/*
 * Shown after a passed face check, this dialog has one button that dismisses it and then calls
 * onExamStartListener with the tapped view. The listener is read at tap time and is not kept in
 * saved state, so a re-created dialog has it null and the button only dismisses.
 */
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

class FacePassDialog : DialogFragment() {

    var onExamStartListener: ((View) -> Unit)? = null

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
        return inflater.inflate(R.layout.layout_exam_dialog_face_pass, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setDialogBackground(this)
        // Passes false, like FaceFailDialog, while both ID-card dialogs pass true.
        setDialogCanCancel(this, false)
        setOpenFaceCheating()
    }

    private fun setOpenFaceCheating() {
        requireView().findViewById<TextView>(R.id.tvw_start_exam)
            .setOnClickListener {
                // dismiss() is requested first, so the caller starts the exam while this dialog is
                // already closing.
                dismiss()
                onExamStartListener?.invoke(it)
            }
    }
}
