/*
 * Compound view, inflated from a layout in init, that fills a duration field and a time field from
 * a search result and is hidden for results that are not live-type.
 */
package com.ralmeren.widget.other

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ralmeren.baselibrary.R
import com.ralmeren.constants.LevelType
import com.ralmeren.model.data.course.SearchResultData
import com.ralmeren.utils.base.DateUtil
import com.ralmeren.utils.common.LevelTypeUtil

class LiveItemTimeInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ConstraintLayout(context, attrs, defStyleAttr) {
    private var model: SearchResultData.SearchResult? = null
    fun setModel(value: SearchResultData.SearchResult?) {
            model = value
            // A null value is stored but leaves the visibility and both texts as they were.
            if (value != null) {
                if (LevelTypeUtil.isLive(value.level_type)) {
                    super.setVisibility(VISIBLE)
                    // Only playback items show a duration; other live-type items get an empty
                    // field.
                    findViewById<TextView>(R.id.lv_duration).text = if (TextUtils.equals(LevelType.TYPE_LIVE_PLAYBACK, value.level_type))
                        DateUtil.getHMSTime(value.duration.toLong()) else ""
                    // Live items show the start-to-end time range, and other live-type items show
                    // the play count instead.
                    findViewById<TextView>(R.id.lv_valid_time).text =
                            if (TextUtils.equals(LevelType.TYPE_LIVE, value.level_type)) {
                                DateUtil.getMDHMTimeBetweenTime(value.start, value.end)
                            } else {
                                String.format(context.getString(R.string.view_live_play_count, value.play_counts))
                            }
                } else {
                    super.setVisibility(GONE)
                    findViewById<TextView>(R.id.lv_duration).text = ""
                    findViewById<TextView>(R.id.lv_valid_time).text = ""
                }
            }
        }

    init {
        View.inflate(context, R.layout.item_live_time_info, this)
    }
}
