/*
 * Shown after a failed ID-card check, this dialog offers to retake the card photo with the camera
 * or to pick one from the album, handing each choice to its own nullable callback. Width is set in
 * onStart and on every configuration change; background and cancelability are set once the view
 * exists.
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

class IDCardFailDialog : DialogFragment() {

    var onOpenCameraListener: ((View) -> Unit)? = null
    var onOpenAlbumListener: ((View) -> Unit)? = null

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
        return inflater.inflate(R.layout.layout_exam_dialog_idcard_fail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setDialogBackground(this)
        setDialogCanCancel(this, true)
        // The close icon only dismisses and calls neither listener, unlike FaceFailDialog, whose
        // close icon also triggers a rescan.
        requireView().findViewById<ImageView>(R.id.iv_close_dialog)
            .setOnClickListener { dismiss() }
        setOpenCamera()
        setOpenAlbum()
    }

    private fun setOpenCamera() {
        requireView().findViewById<TextView>(R.id.tvw_open_camera)
            .setOnClickListener {
                // Both text buttons dismiss first and then invoke their callback with the tapped
                // view. If the callback is null, the tap only dismisses.
                dismiss()
                onOpenCameraListener?.invoke(it)
            }
    }

    private fun setOpenAlbum() {
        requireView().findViewById<TextView>(R.id.tvw_open_album)
            .setOnClickListener {
                dismiss()
                onOpenAlbumListener?.invoke(it)
            }
    }
}
