/*
 * Binds each program to a list row: its title, a fixed duration label, a coloured type badge and
 * its card image, loaded through GlideUtils. The image address comes from cardImageUrl when that
 * is non-empty, otherwise from the large card image.
 */
package com.ralmeren.mprogram.adapter

import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralmeren.mprogram.R
import com.ralmeren.mprogram.model.CardImage
import com.ralmeren.mprogram.model.ProgramDetailInfo
import com.ralmeren.utils.common.GlideUtils

class ProgramListAdapter(layoutResId: Int = R.layout.layout_program_list_item)
    : BaseQuickAdapter<ProgramDetailInfo, BaseViewHolder>(layoutResId){
    override fun convert(helper: BaseViewHolder, item: ProgramDetailInfo?) {
        // A null item leaves the title text null.
        helper.setText(R.id.titleTv, item?.title)
            ?.setText(R.id.startTv, "3" + mContext.getString(R.string.edx_duration_unit))
            ?.setText(R.id.type_tv, R.string.program)
            ?.setBackgroundColor( R.id.type_tv, ContextCompat.getColor(mContext, R.color.xF6AA00))
        val courseImv: ImageView? = helper.getView(R.id.courseImv)
        val courseImgUrl = getImageUrlForProgram(item?.cardImage, item?.cardImageUrl)
        GlideUtils.loadIamgeView(mContext, courseImgUrl, courseImv)
    }
    
    /**
     * For example, cardImageUrl "" with large.url "a.png" gives "a.png". With no cardImage or no
     * large image, the result is "".
     */
    private fun getImageUrlForProgram(cardImage: CardImage?, cardImageUrl: String?): String{
        var result: String? = cardImageUrl
        if(result.isNullOrEmpty()){
            if(cardImage == null || cardImage.large == null){
                result = ""
            }else{
                result = cardImage.large.url
            }
        }
        // Covers a large image whose url is null.
        return result ?: ""
    }
}
