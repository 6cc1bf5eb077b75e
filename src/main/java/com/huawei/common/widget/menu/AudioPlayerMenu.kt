/*
 * A dropdown popup for the audio player with timing, download and share entries from the
 * popwindow_menu_audio_menu layout. Callers fetch the entry views through the getters to attach
 * their own handlers, and may hide the share entry. Dismissing the popup calls the activity's
 * setSystemNavigationGoneInFullScreen helper.
 */
package com.huawei.common.widget.menu

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import com.huawei.common.base.R
import com.huawei.common.utils.setSystemNavigationGoneInFullScreen

class AudioPlayerMenu(val context:FragmentActivity):
    PopupWindow(context){
        init {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            // Because the popup is focusable and touchable outside, a touch outside the window
            // dismisses it, which fires the dismiss listener below.
            isFocusable = true
            isOutsideTouchable = true
            contentView = LayoutInflater.from(context)
                .inflate(R.layout.popwindow_menu_audio_menu, null, false)

            setOnDismissListener {
                context.setSystemNavigationGoneInFullScreen()
            }
        }

    fun getTimingMenuView():TextView = contentView.findViewById<AppCompatTextView>(R.id.timing)
    fun getDownloadMenuView():TextView = contentView.findViewById<AppCompatTextView>(R.id.download)
    fun getShareMenuView():TextView = contentView.findViewById<AppCompatTextView>(R.id.share)


    /**
     * The lineSecond divider is hidden together with share, so no separator is left after the last
     * visible entry.
     */
    fun setShareVisible(status: Boolean){
        contentView.findViewById<View>(R.id.lineSecond).visibility = if (status) View.VISIBLE else View.GONE
        contentView.findViewById<View>(R.id.share).visibility = if (status) View.VISIBLE else View.GONE
    }
}
