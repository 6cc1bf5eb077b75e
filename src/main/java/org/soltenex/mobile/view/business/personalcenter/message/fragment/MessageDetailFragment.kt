/*
 * Shows one category of personal-center messages as a list and opens the screen that each tapped
 * message points to. Results from the view model's LiveData go to setResultData. It wraps each
 * MessageData in a MessageMultiItem whose item type comes from the view model's messageType. The
 * adapter picks a row layout by that type, and goToMessageDetail later chooses the destination by
 * the same type. A tap first marks an unread message read, both in its row and through the view
 * model, then navigates; a long press asks for confirmation before the view model deletes the
 * message.
 */
package org.soltenex.mobile.view.business.personalcenter.message.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.huawei.common.base.BaseListFragment
import com.huawei.common.utils.CommonRouter
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.widget.dialog.CenterDialogFragment
import com.huawei.common.widget.load.SimpleStateView
import com.ralmeren.constants.BaseRouter
import com.ralmeren.constants.LevelType
import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.message.MessageData
import org.soltenex.mobile.view.Router
import org.soltenex.mobile.view.business.personalcenter.message.adapter.MessageDetailAdapter
import org.soltenex.mobile.view.business.personalcenter.message.model.MessageDetailViewModel
import org.soltenex.mobile.view.business.personalcenter.message.model.MessageMultiItem
import org.soltenex.mobile.view.business.personalcenter.order.OrderDetailActivity

class MessageDetailFragment : BaseListFragment<MessageDetailViewModel>() {
    override fun getLayoutResId(): Int = R.layout.fragment_message_detail

    /**
     * Built empty on first use; initViews attaches it, and setResultData replaces its whole list
     * on each non-empty result.
     */
    val adapter by lazy {
        MessageDetailAdapter(arrayListOf())
    }

    override fun initViewModel(): MessageDetailViewModel {
        return ViewModelProvider(this).get(MessageDetailViewModel::class.java)
    }

    override fun initViews(view: View) {
        super.initViews(view)
        // The layout manager and the adapter are both set on the same recycler_view, looked up
        // from the fragment's inflated view.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            goToMessageDetail(item, position)
        }

        // Returning true consumes the long press, so the ordinary click listener does not also
        // fire and open the message.
        adapter.setOnItemLongClickListener { _, _, position ->
            val item = adapter.getItem(position) as MessageMultiItem

            // The message, its position and its read flag are captured now, so the dialog's
            // positive click deletes the pressed row even if it is confirmed later.
            var messageData = item.message
            val title = getString(R.string.sure_delete_message)

            CenterDialogFragment.newInstance(title).apply {
                setPositiveClick {
                    viewModel.deleteMessage(messageData.messageUuid, position, messageData.whetherRead)
                }
            }.show(childFragmentManager, "MessageDetailFragment")
            return@setOnItemLongClickListener true
        }
    }

    override fun setUpViewModel() {
        super.setUpViewModel()
        // Observing with viewLifecycleOwner stops updates once the fragment's view is destroyed;
        // messageType is read at each emission, not at subscription.
        viewModel.results.observe(viewLifecycleOwner, {
            setResultData(it, viewModel.messageType)
        })
    }

    private fun setResultData(
        messageDataList: List<MessageData>?,
        messageType: String?,
    ) {
        // Each incoming message yields exactly one item, so the adapter list has the same order
        // and length as the result list.
        val messageMultiItems = arrayListOf<MultiItemEntity>()
        messageDataList?.forEach() {
            // A null type falls back to "enrolled", and any string not listed below also maps to
            // ENROLLED, so "promo" would show as an enrolled-style row.
            val type = messageType ?: "enrolled"
            when (type) {
                "enrolled" -> {
                    messageMultiItems.add(MessageMultiItem(it, MessageDetailAdapter.ENROLLED))
                }
                "systems" -> {
                    messageMultiItems.add(MessageMultiItem(it, MessageDetailAdapter.SYSTEM))
                }
                "notice" -> {
                    messageMultiItems.add(MessageMultiItem(it, MessageDetailAdapter.NOTICE))
                }
                "course_begin" -> {
                    messageMultiItems.add(MessageMultiItem(it, MessageDetailAdapter.COURSE_BEGIN))
                }
                "certificate" -> {
                    messageMultiItems.add(MessageMultiItem(it, MessageDetailAdapter.CERTIFICATE))
                }
                "message_response" -> {
                    messageMultiItems.add(MessageMultiItem(it, MessageDetailAdapter.MESSAGE_RESPONSE))
                }
                else -> {
                    messageMultiItems.add(MessageMultiItem(it, MessageDetailAdapter.ENROLLED))
                }
            }
        }

        // A null or empty result does not pass new data to the adapter and only switches the state
        // view to its empty page.
        if (messageMultiItems.isNotEmpty()) {
            adapter.setNewData(messageMultiItems)
        } else {
            requireView().findViewById<SimpleStateView>(R.id.state_view).showEmpty()
        }
    }

    private fun goToMessageDetail(messageMultiItem: MultiItemEntity?, position: Int) {
        val item = messageMultiItem as MessageMultiItem

        val messageData = item.message
        // The read flag is flipped on the shared MessageData before notifyItemChanged, so the
        // redrawn row already shows it as read; an already read message skips both the redraw and
        // the view model call.
        messageData?.let {
            if (!it.whetherRead) {
                it.whetherRead = true

                //更新标记已读
                adapter.notifyItemChanged(position)
                viewModel.setMessageRead(it.messageUuid)
            }
        }

        // Navigation runs whether or not the message was unread; item types outside these six only
        // show a "wait" toast.
        when (item.itemType) {
            MessageDetailAdapter.ENROLLED -> goToCourseDetail(messageData)
            MessageDetailAdapter.COURSE_BEGIN -> goToCourseDetail(messageData)
            MessageDetailAdapter.MESSAGE_RESPONSE -> goToDiscussionDetail(messageData)
            MessageDetailAdapter.NOTICE -> goToNoticeDetail(messageData)
            MessageDetailAdapter.CERTIFICATE -> goToCertificateDetail(messageData)
            MessageDetailAdapter.SYSTEM -> goToOrderDetail(messageData)
            else -> {
                notSupportType()
            }
        }
    }

    private fun goToCourseDetail(messageData: MessageData?) {
        messageData?.let {
            val levelType = it.extraData?.levelType
            val courseId = it.extraData?.courseId
            val courseName = it.messageFooter?.courseName

            // SPOC and micro levels open the class detail with their own level type; any other
            // level, or a null one, opens the plain course detail with the same id and name.
            when (levelType) {
                LevelType.TYPE_SPOC -> {
                    BaseRouter.showClassDetailByType(
                        mContext,
                        courseId,
                        courseName,
                        LevelType.TYPE_SPOC
                    )
                }
                LevelType.TYPE_MICRO -> {
                    BaseRouter.showClassDetailByType(
                        mContext,
                        courseId,
                        courseName,
                        LevelType.TYPE_MICRO
                    )
                }
                else -> {
                    BaseRouter.showCourseDetailById(mContext, courseId, courseName)
                }
            }
        }
    }

    private fun goToDiscussionDetail(messageData: MessageData?) {
        messageData?.let {
            // Checks run in order: evaluation responses first, then subplatform discussions, then
            // replies with a non-empty parentId; anything else opens the discussion thread itself.
            val isSubportalDiscussion =
                "subplatform_discussion" == it.messageFooter?.messageType
            if ("evaluation_response" == it.messageFooter?.messageType) {//评估管理
                // A missing level type is passed as an empty string rather than null.
                val levelType = it.extraData?.levelType ?: ""
                val courseId = it.extraData?.courseId
                val evaluationUUID = it.extraData?.evaluationUuid
                val platformName = it.messageFooter?.platformName
                BaseRouter.showAssessMessageActivity(
                    mContext,
                    courseId,
                    evaluationUUID,
                    platformName,
                    true,
                    levelType
                )
            } else if (isSubportalDiscussion) {
                val messageThreadId = it.extraData?.threadId //话题ID
                // Only the thread id is passed here, with an empty string as the third argument.
                CommonRouter.showSubportalDiscussionDetail(mContext, messageThreadId, "")
            } else if (!it.extraData?.parentId.isNullOrEmpty()) {
                //评论详情
                CommonRouter.showDiscussionComments(
                    mContext, it.extraData?.parentId,
                    it.extraData?.courseId, isSubportalDiscussion
                )
            } else {
                //讨论详情
                CommonRouter.showCourseDiscussionDetail(
                    mContext, it.extraData?.threadId,
                    it.extraData?.courseId
                )
            }
        }
    }

    private fun goToNoticeDetail(messageData: MessageData?) {
        // noticeContent is used as the announcement id; a null message or null content still opens
        // the screen, with a null id.
        val noticeId = messageData?.messageContent?.noticeContent
        BaseRouter.showCourseAnnouncementDetail(mContext, noticeId)
    }

    private fun goToCertificateDetail(messageData: MessageData?) {
        //旧证书地址路径为 certificate，查看详情需改为 certificates
        var url =
            messageData?.messageHref
        // For example "/certificate/42" becomes "/certificates/42"; replace changes every
        // occurrence, and a URL that already contains "certificates" is kept unchanged.
        url?.let {
            if (!it.contains("certificates")) {
                url = it.replace("certificate", "certificates")
            }
        }
        Router.showCertificateDetail(mContext, url)
    }

    private fun goToOrderDetail(messageData: MessageData?) {
        messageData?.let {
            // Without extraData no screen opens; otherwise OrderDetailActivity receives the order
            // number under the "order_number" key.
            val extraData = it.extraData ?: return
            val intent = Intent(mContext, OrderDetailActivity::class.java)
            intent.putExtra("order_number", extraData.orderNumber)
            startActivity(intent)
        }
    }

    private fun notSupportType() {
        // Shown for any item type that goToMessageDetail has no destination for.
        ToastUtils.toastShort(mContext, getString(R.string.v2_wait))
    }

    fun marlAllMessageRead() {
        // This method only calls the view model; it does not touch the read flags of rows already
        // in the adapter.
        viewModel.setAllMessageRead()
    }

    companion object {

        /**
         * Stores the type and the status under "message_type" and "message_status" in the
         * arguments bundle, so they are kept when the system recreates the fragment.
         */
        fun newInstance(type: String, status: String): MessageDetailFragment {
            val arguments = Bundle()
            arguments.putString("message_type", type)
            arguments.putString("message_status", status)
            val fragment = MessageDetailFragment()
            fragment.arguments = arguments
            return fragment
        }
    }
}
