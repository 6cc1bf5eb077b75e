/*
 * Shown after a passed ID-card check, this dialog leads on to face verification: its one button
 * dismisses it and then calls openFaceCheatingListener. Unlike FacePassDialog, it passes true to
 * setDialogCanCancel, so the face step follows only from the button tap and not from any other way
 * of closing.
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

class IDCardPassDialog : DialogFragment() {

    /**
     * Read when the button is tapped; if it is null, the tap only closes the dialog. As a plain
     * field it is lost if the system re-creates the fragment.
     */
    var openFaceCheatingListener: ((View) -> Unit)? = null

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
        return inflater.inflate(R.layout.layout_exam_dialog_idcard_pass, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setDialogBackground(this)
        setDialogCanCancel(this, true)

        setOpenFaceCheating()

    }

    private fun setOpenFaceCheating() {
        requireView().findViewById<TextView>(R.id.tvw_open_face_cheating)
            .setOnClickListener {
                dismiss()
                openFaceCheatingListener?.invoke(it)
            }
    }
}
