/*
 * Binds note rows for a list that can also appear in a pop-up window, where note text is white,
 * the edit button is hidden and each row's tag area can be folded. setNewData sizes two
 * per-position lists: checkList, which tracks whether a position still needs measuring, and
 * tagHeightList, which holds its fold state. In pop-up mode, convert calls updateItmHeight, which
 * measures the laid-out tag list once per position and folds it to 32dp when it is taller than
 * 33dp. Tapping iv_fold then toggles between folded and expanded.
 */
package com.ralmeren.mcourse.views.dashboard.note.adapter

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.huawei.common.base.model.other.NoteItem
import com.huawei.common.utils.getDp
import com.huawei.common.utils.other.NumberHelper
import com.ralmeren.mcourse.R
import com.ralmeren.utils.base.DateUtil

class NoteFragmentAdapter(layoutResId: Int = R.layout.layout_note_item) :
    BaseQuickAdapter<NoteItem, BaseViewHolder>(layoutResId) {
    /**
     * Captured once at construction, so every row's time is formatted against the same fixed
     * moment.
     */
    private val localCurrentTime = System.currentTimeMillis()
    var isPopWindow = false
    /**
     * True means the position's tag height has not been measured yet; updateItmHeight sets it to
     * false after its single measurement.
     */
    private var checkList: MutableList<Boolean> = mutableListOf()
    override fun setNewData(data: MutableList<NoteItem>?) {
        // Both lists are rebuilt at the new size, so every position starts unmeasured and in the
        // "no_set" state; a null list gives empty lists.
        checkList = MutableList(data?.size ?: 0) { true }
        tagHeightList = MutableList(data?.size ?: 0) { "no_set" }
        super.setNewData(data)
    }

    override fun convert(helper: BaseViewHolder, item: NoteItem?) {
        // Pop-up rows are kept out of recycling, so a holder's pending posted measurement stays
        // with one position.
        if (isPopWindow) {
            helper.setIsRecyclable(false)
        }
        if (item == null) return

        val positionStr = getPositionStr(item.usageId, item.quote)
        val showPosition = positionStr.isNotEmpty()
        val time = DateUtil.formatNoteTimeString(item.updated, mContext, localCurrentTime)
        val noteColor = if (!isPopWindow) R.color.x333333 else R.color.white
        val showTag = item.tags?.isNotEmpty() == true
        // setGone shows a view only when its flag is true, so the position line appears only for
        // PDF or video notes and the tag list only when tags exist; setVisible uses INVISIBLE,
        // keeping tv_edit's space in pop-up mode.
        helper.setText(R.id.tv_note, item.text)
            .setText(R.id.tv_position, positionStr)
            .setGone(R.id.tv_position, showPosition)
            .setText(R.id.tv_time, time)
            .addOnClickListener(R.id.tv_edit)
            .setVisible(R.id.tv_edit, !isPopWindow)
            .setTextColor(R.id.tv_note, ContextCompat.getColor(mContext, noteColor))
            .setGone(R.id.flex_tag, showTag)

        val rlTag = helper.getView<RecyclerView>(R.id.flex_tag)
        val ivFold = helper.getView<ImageView>(R.id.iv_fold)
        ivFold.setOnClickListener {
            // The state is read at click time by the current adapter position; a NO_SET row
            // matches neither branch and only gets the wrap-content reset below.
            when (tagHeightList[helper.adapterPosition]) {
                FOLDED -> {
                    updateRlHeight(true, rlTag)
                    ivFold.setImageResource(R.drawable.ic_more_up)
                    tagHeightList[helper.adapterPosition] = EXPANDED
                }
                EXPANDED -> {
                    updateRlHeight(false, rlTag)
                    ivFold.setImageResource(R.drawable.ic_more_down)
                    tagHeightList[helper.adapterPosition] = FOLDED
                }
            }
            //高度设置为包裹内容
            rlTag.layoutParams = rlTag.layoutParams.also { it.height = ViewGroup.LayoutParams.WRAP_CONTENT }
        }
        val tagAdapter = TagItemAdapter(isPopWindow)
        val layoutManager = FlexboxLayoutManager(mContext).apply {
            // 设置 alignItems 属性，可选值为：ALIGN_ITEMS_FLEX_START（顶部对齐）、ALIGN_ITEMS_FLEX_END（底部对齐）、
            //ALIGN_ITEMS_CENTER（居中对齐）、ALIGN_ITEMS_BASELINE（基线对齐）、ALIGN_ITEMS_STRETCH（拉伸对齐）
            alignItems = AlignItems.STRETCH
            // 设置 justifyContent 属性，可选值为：JUSTIFY_CONTENT_FLEX_START（左边对齐）、JUSTIFY_CONTENT_FLEX_END（右边对齐）、
            //JUSTIFY_CONTENT_CENTER（居中对齐）、JUSTIFY_CONTENT_SPACE_AROUND（平均分配元素，每个元素两侧的间隔相等LR1/2）、
            //JUSTIFY_CONTENT_SPACE_BETWEEN（空间均匀分配，并且不边缘没有间距）
            justifyContent = JustifyContent.FLEX_START
        }
        rlTag.adapter = tagAdapter
        rlTag.layoutManager = layoutManager
        if (isPopWindow) {
            updateItmHeight(helper.adapterPosition, rlTag, ivFold)
        }
        val tags: List<String>? = item.tags?.filter {
            it.isNotEmpty()
        }
        tagAdapter.setNewData(tags)
    }

    internal fun updateRlHeight(expand: Boolean, rlTag: RecyclerView) {
        if (expand) {
            val lp = rlTag.layoutParams
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            rlTag.layoutParams = lp
        } else {
            // The 32dp height is posted so it lands after the current layout pass and after any
            // wrap-content height set in the same frame.
            rlTag.post {
                val lp = rlTag.layoutParams
                lp.height = getDp(32)
                rlTag.layoutParams = lp
            }
        }
    }

    private fun updateIvFold(expand: Boolean, ivFold: ImageView) {
        ivFold.visibility = View.VISIBLE
        if (expand) {
            ivFold.setImageResource(R.drawable.ic_more_up)
        } else {
            ivFold.setImageResource(R.drawable.ic_more_down)
        }
    }

    /**
     * On a position's first bind its state is NO_SET, so the branch below hides iv_fold until the
     * posted measurement decides whether to show it.
     */
    private fun updateItmHeight(position: Int, rlTag: RecyclerView, ivFold: ImageView) {
        //由于复用的问题，需要避免错位
        rlTag.tag = position
        //判断是否第一次设置标签行高
        if (checkList[position]) {
            //标签为flex布局，需要等待标签渲染完成之后才能获取rlTag的实际高度
            rlTag.post {
                //判断标签是否为此item位置的，避免复用造成错位
                if (rlTag.tag == position) {
                    // Example: tags that wrap to a 60dp list exceed 33dp, so the list is cut to
                    // 32dp, marked FOLDED and iv_fold is shown; a 30dp single row is left as it is
                    // with iv_fold hidden.
                    val height = rlTag.height
                    //判断标签高度是否超过折叠高度
                    if (height > getDp(33)) {
                        //折叠为默认高度(32)
                        updateRlHeight(false, rlTag)
                        //记录为已折叠
                        tagHeightList[position] = FOLDED
                        ivFold.visibility = View.VISIBLE
                    } else {
                        //不需要设置默认高度
                        tagHeightList[position] = NO_SET
                        ivFold.visibility = View.GONE
                    }
                    //记录已经测量过
                    checkList[position] = false
                    Log.i("tiaoshi", "postiot:${position},her:${height}")
                }
            }
        }

        // Later binds skip measuring and restore the stored state: EXPANDED wraps with the up
        // arrow, FOLDED uses 32dp with the down arrow, and NO_SET hides the button.
        if (tagHeightList[position] == EXPANDED) {
            //同步标签展开的图标
            updateIvFold(true, ivFold)
            //更新rv的高度
            updateRlHeight(true, rlTag)
        } else if (tagHeightList[position] == FOLDED) {
            //同步标签折叠的图标
            updateIvFold(false, ivFold)
            //更新rv的高度
            updateRlHeight(false, rlTag)
        } else {
            //折叠按钮需要隐藏
            ivFold.visibility = View.GONE
        }
    }


    /**
     * "pdf" is checked first, so an id that also names a player counts as PDF. For videos the
     * quote is parsed with a fallback of 0. Any other id, including null, gives an empty string,
     * which hides tv_position.
     */
    private fun getPositionStr(usageId: String?, quote: String?): String {
        usageId?.also {
            if (it.contains("pdf")) {
                return String.format(mContext.getString(R.string.pdf_position), quote)
            } else if (it.contains("videojs") || it.contains("flowplayer")) {
                return DateUtil.getTime(NumberHelper.parseLong(quote, 0))
            }
        }
        return ""
    }

    /**
     * The values are only compared with each other; NO_SET must equal the "no_set" literal that
     * setNewData fills in.
     */
    companion object {
        private const val NO_SET = "no_set"
        private const val FOLDED = "foled"
        private const val EXPANDED = "expanded"
    }

    private var tagHeightList: MutableList<String> = mutableListOf()
}
