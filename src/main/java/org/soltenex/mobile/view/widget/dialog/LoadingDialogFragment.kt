package org.soltenex.mobile.view.widget.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import org.soltenex.mobile.R

/**
 * A small "loading" dialog; its text can be changed while it shows (e.g. to "Cleared").
 */
class LoadingDialogFragment : DialogFragment() {

    private var text: String? = null

    companion object {
        @JvmStatic
        fun newInstance(): LoadingDialogFragment {
            return LoadingDialogFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = inflater.inflate(R.layout.dialog_loading, container, false)
        text?.let { view.findViewById<TextView>(R.id.tv_loading_text).text = it }
        return view
    }

    fun changeText(text: String) {
        this.text = text
        view?.findViewById<TextView>(R.id.tv_loading_text)?.text = text
    }
}
