/*
 * DialogFragment that shows layout_waiting_dialog without a title, in the ilearningDialog style. A
 * touch outside does not close it. Cancelling with the back key reaches the onCancel override,
 * which runs the optional callback.
 */
package com.huawei.common.widget.load

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.huawei.common.base.R

/**
 * Modal "loading" dialog as a fragment; [onCancel] runs when the user cancels it with the back key.
 */
class WaitingDialog(private val onCancel: (() -> Unit)? = null) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.ilearningDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The fragment's dialog already exists by onCreateView; the ?. skips this when there is
        // none.
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.layout_waiting_dialog, container, false)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Runs only on cancel, not when the dialog is dismissed from code.
        onCancel?.invoke()
    }
}
