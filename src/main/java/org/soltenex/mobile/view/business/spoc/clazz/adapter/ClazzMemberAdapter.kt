/*
 * Binds each ClazzMember to an item_spoc_clazz_member row. The nickname and bio fill the two text
 * views, with empty text when the item or the field is null. The full profile image URL goes to
 * GlideUtils.loadUserHeader for the profile_image view.
 */
package org.soltenex.mobile.view.business.spoc.clazz.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralmeren.utils.common.GlideUtils
import kotlinx.android.synthetic.main.item_spoc_clazz_member.view.*
import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.course.ClazzMember

class ClazzMemberAdapter(layoutResId: Int = R.layout.item_spoc_clazz_member) :
    BaseQuickAdapter<ClazzMember, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: ClazzMember?) {
        helper.itemView.tvw_member_name.text = item?.nickName ?: ""
        helper.itemView.tvw_member_motion.text = item?.bio ?: ""
        GlideUtils.loadUserHeader(this.mContext,item?.profileImage?.imageUrlFull,helper.itemView.profile_image)
    }
}
