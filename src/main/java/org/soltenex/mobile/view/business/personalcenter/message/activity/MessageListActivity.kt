package org.soltenex.mobile.view.business.personalcenter.message.activity

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.huawei.common.utils.other.ToastUtils
import com.huawei.common.widget.dialog.CenterDialogFragment
import com.huawei.common.widget.load.SimpleStateView
import com.ralmeren.base.BaseMvpActivity
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import io.reactivex.disposables.Disposable
import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.message.MessageItem
import org.soltenex.mobile.model.data.message.MessageType
import org.soltenex.mobile.view.Router
import org.soltenex.mobile.view.business.personalcenter.message.adapter.MessageListAdapter
import org.soltenex.mobile.view.business.personalcenter.message.contract.IMessageListView
import org.soltenex.mobile.view.business.personalcenter.message.presenter.MessageListPresenter

/**
 * The message centre: one row per message type with its unread count. A row opens that type's
 * messages, a long press deletes the type, and the title bar marks every type read.
 */
class MessageListActivity : BaseMvpActivity<MessageListPresenter>(), IMessageListView {

    private val adapter by lazy { MessageListAdapter(mutableListOf()) }
    private var busDisposable: Disposable? = null

    override fun initPresenter(): MessageListPresenter = MessageListPresenter()

    override fun getLayoutResID() = R.layout.activity_message_list

    override fun initViews() {
        super.initViews()
        val titleBar = findViewById<CommonTitleBar>(R.id.titleView)
        titleBar.centerTextView.text = getString(R.string.message)
        titleBar.rightTextView.text = getString(R.string.message_read_all)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        showLoading()
    }

    override fun initListeners() {
        super.initListeners()
        val titleBar = findViewById<CommonTitleBar>(R.id.titleView)
        titleBar.leftImageButton.setOnClickListener { finish() }
        titleBar.rightTextView.setOnClickListener { mPresenter.setAllMessageRead() }
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position)?.let { Router.showMessageDetail(this, it.messageType) }
        }
        adapter.setOnItemLongClickListener { _, _, position ->
            val item = adapter.getItem(position) ?: return@setOnItemLongClickListener true
            CenterDialogFragment.newInstance(getString(R.string.sure_delete_message_type)).apply {
                setPositiveClick { mPresenter.deleteMessageType(item.messageType, position) }
            }.show(supportFragmentManager, "MessageListActivity")
            return@setOnItemLongClickListener true
        }
        // 1036: a message was read or deleted somewhere, so the counts are loaded again.
        findViewById<SimpleStateView>(R.id.state_view).setOnRetryListener { mPresenter.requestData() }
        busDisposable = RxBus.getInstance().toObserverable().subscribe {
            if (it.code == ActionType.RXBUS_MESSAGE_COUNT_UPDATE) {
                mPresenter.requestData()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mPresenter.requestData()
    }

    override fun onDestroy() {
        busDisposable?.dispose()
        super.onDestroy()
    }

    override fun getMyMessageSuccess(messageItems: MutableList<MessageItem>) {
        // Newest first.
        messageItems.sort()
        adapter.setNewData(messageItems)
        if (messageItems.isEmpty()) showEmpty() else findViewById<SimpleStateView>(R.id.state_view).showNormal()
    }

    override fun deleteMessageSuccess(position: Int) {
        adapter.remove(position)
        if (adapter.data.isEmpty()) showEmpty()
    }

    override fun deleteMessageFailed() {
        ToastUtils.toastShort(this, getString(R.string.message_delete_failed))
    }

    override fun showError(throwable: Throwable?) {
        findViewById<SimpleStateView>(R.id.state_view).showError()
    }

    companion object {
        /**
         * The name shown for a message type; an unknown type shows as it came.
         */
        fun getTypeName(context: Context, messageType: String?): String {
            val res = when (messageType) {
                MessageType.TYPE_SYSTEM -> R.string.message_type_systems
                MessageType.TYPE_ORDER_PAYMENT -> R.string.message_type_payment
                MessageType.TYPE_ENROLLED -> R.string.message_type_enrolled
                MessageType.TYPE_CERTIFICATE -> R.string.message_type_certificate
                MessageType.TYPE_MESSAGE_RESPONSE -> R.string.message_type_response
                MessageType.TYPE_NOTICE -> R.string.message_type_notice
                MessageType.TYPE_COURSE_BEGIN -> R.string.message_type_course_begin
                else -> return messageType ?: ""
            }
            return context.getString(res)
        }
    }
}
