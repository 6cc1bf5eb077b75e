/*
 * Label view, inflated from a layout in init, that shows a level type's name on a background
 * colored for that type.
 */
package com.ralmeren.widget.other

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ralmeren.baselibrary.R
import com.ralmeren.constants.LevelType
import com.ralmeren.utils.common.LevelTypeUtil

class ResourceTypeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {

    private var resourceType: String? = LevelType.TYPE_MOOC
    /**
     * Both text and color come from LevelTypeUtil for the given value; the label is filled only
     * when this is called, not from the initial MOOC value.
     */
    fun setResourceType(value: String?) {
            resourceType = value
            findViewById<TextView>(R.id.resource_type).let {
                it.text = LevelTypeUtil.getLevelTypeString(context, value)
                it.setBackgroundColor(LevelTypeUtil.getLevelTypeColor(context, value))
            }
        }

    init {
        View.inflate(context, R.layout.resource_type_view, this)
    }
}
