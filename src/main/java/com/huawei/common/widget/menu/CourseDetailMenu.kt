/*
 * A popup with introduce, collect and share entries that all report to the single click listener
 * passed in, so the caller must tell them apart by view id. The isCollected property switches the
 * collect entry's icon and label.
 */
package com.huawei.common.widget.menu

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.huawei.common.base.R

class CourseDetailMenu(private val ctx: Context,listener: View.OnClickListener): PopupWindow(ctx) {

     private var introduce: TextView? = null
     private var collect: TextView? = null
     private var share: TextView? = null
    /**
     * The initial false is stored without running the setter. Until isCollected is first assigned,
     * the collect entry keeps the icon and text from its layout.
     */
    var isCollected :Boolean = false
      set(value) {
          field = value
          val drawable = ctx.getDrawable(if (value) R.drawable.ico_menu_collected else R.drawable.ico_menu_collect)
          collect?.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
          collect?.text = ctx.getString(if (value) R.string.edx_collected else R.string.v2course_favourite)
      }
    init {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        contentView = View.inflate(ctx, R.layout.menu_course_detail,null)
        isFocusable =true
        isOutsideTouchable =true
        introduce = contentView.findViewById(R.id.introduce)
        collect = contentView.findViewById(R.id.collect)
        share = contentView.findViewById(R.id.share)
        introduce?.setOnClickListener(listener)
        collect?.setOnClickListener(listener)
        share?.setOnClickListener(listener)
    }
}
