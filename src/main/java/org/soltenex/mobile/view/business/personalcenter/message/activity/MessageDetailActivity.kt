package org.soltenex.mobile.view.business.personalcenter.message.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralmeren.base.BaseSingleFragmentActivity
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus
import io.reactivex.disposables.Disposable
import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.message.MessageType
import org.soltenex.mobile.view.Router
import org.soltenex.mobile.view.business.personalcenter.message.fragment.MessageDetailFragment

/**
 * The messages of one type (extra message_type), all read states. The title shows the type and
 * its unread count; the title bar's right text marks the type read.
 */
class MessageDetailActivity : BaseSingleFragmentActivity() {

    private var messageType: String? = null
    private var fragment: MessageDetailFragment? = null
    private var busDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        messageType = intent.getStringExtra(Router.EXTRA_MESSAGE_TYPE)
        titleView.rightTextView.text = getString(R.string.message_read_all)
        titleView.rightTextView.setOnClickListener { fragment?.marlAllMessageRead() }
        // 1220: the unread count of the type shown, sent with each load.
        busDisposable = RxBus.getInstance().toObserverable().subscribe {
            if (it.code == ActionType.RXBUS_EVENT_TYPE_UNREAD_NUMBER) {
                val unread = it.content as? Int ?: 0
                titleView.centerTextView.text = if (unread > 0) "$fragmentTittle ($unread)" else fragmentTittle
            }
        }
    }

    override fun getFirstFragment(): Fragment? {
        fragment = MessageDetailFragment.newInstance(messageType ?: MessageType.TYPE_ENROLLED, MessageType.STATUS_ALL)
        return fragment
    }

    override fun getFragmentTittle(): String? {
        return MessageListActivity.getTypeName(this, messageType)
    }

    override fun onDestroy() {
        busDisposable?.dispose()
        super.onDestroy()
    }
}
