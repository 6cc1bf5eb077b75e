/*
 * Shown after a failed face check, this dialog offers to rescan the face or to replace the ID
 * card, handing each choice to a caller-set callback. The callbacks are read when a button is
 * tapped, so they can be assigned any time before a tap. They are plain fields that are not saved
 * in the Bundle, so a fragment the system re-creates has them null and its buttons only dismiss.
 */
package com.ralmeren.mexam.cheating.widget

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ralmeren.mexam.R
import com.ralmeren.mexam.utils.DialogConfig.setDialogBackground
import com.ralmeren.mexam.utils.DialogConfig.setDialogCanCancel
import com.ralmeren.mexam.utils.DialogConfig.setDialogWidth

class FaceFailDialog : DialogFragment() {

    var onReScanFaceListener: ((View) -> Unit)? = null
    var onReplaceIDCardListener: ((View) -> Unit)? = null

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
        return inflater.inflate(R.layout.layout_exam_dialog_face_fail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setDialogBackground(this)
        // Passes false here, as FacePassDialog does, whereas both ID-card dialogs pass true.
        setDialogCanCancel(this, false)
        requireView().findViewById<ImageView>(R.id.iv_close_dialog)
            .setOnClickListener {
                onReScanFaceListener?.invoke(it)
                dismiss()
            }
        setReplaceIDCard()
        setReScanFace()
    }

    private fun setReplaceIDCard() {
        requireView().findViewById<TextView>(R.id.idcard_repleace)
            .setOnClickListener {
                dismiss()
                onReplaceIDCardListener?.invoke(it)
            }
    }

    private fun setReScanFace() {
        requireView().findViewById<TextView>(R.id.face_check_re_scan)
            .setOnClickListener {
                dismiss()
                onReScanFaceListener?.invoke(it)
            }
    }
}
