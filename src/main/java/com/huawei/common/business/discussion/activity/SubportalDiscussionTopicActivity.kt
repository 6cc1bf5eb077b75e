/*
 * Lets the user pick a subportal discussion topic and returns the choice as the activity result.
 * The topic list and the current parent and child indices arrive in the extras and are handed to
 * SubportalTopicAdapter for display. Tapping a topic with no sub-topics returns only its parent
 * index. Tapping one with sub-topics records that index and opens TopicSelectSheetDialog, a bottom
 * sheet of localized sub-topic names, and a pick there returns both indices. TopicItemAdapter
 * draws the sheet's rows, and the sheet forwards row clicks to the listener that show attaches.
 */
package com.huawei.common.business.discussion.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.huawei.common.base.AllBaseActivity
import com.huawei.common.base.R
import com.huawei.common.business.discussion.adapter.SubportalTopicAdapter
import com.huawei.common.business.discussion.model.SubportalDiscussionTopic
import com.huawei.common.library.listener.ItemClickListener
import com.huawei.common.utils.CommonRouter
import com.huawei.common.utils.other.Language
import kotlinx.android.synthetic.main.activity_single_recyclerview.*

class SubportalDiscussionTopicActivity : AllBaseActivity(), ItemClickListener {
    // Stays null when the extras are missing or the value is not a List; onItemClick then ignores
    // every tap.
    private var topics: List<SubportalDiscussionTopic.DiscussionTopic>? = null
    // Starts from the extras but is overwritten when a topic with sub-topics is tapped, so the
    // sheet's result reports that parent.
    private var parentIndex = 0
    private var childIndex = 0
    private val adapter: SubportalTopicAdapter by lazy { SubportalTopicAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_recyclerview)
        titleView.leftImageButton.setOnClickListener { finish() }
        single_recyclerview.layoutManager = LinearLayoutManager(this)
        single_recyclerview.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        single_recyclerview.adapter = adapter
        adapter.onItemClickListener = this
        initDate(intent.extras)
    }

    override fun onItemClick(view: View?, position: Int) {
        // getOrNull ignores positions outside the list instead of throwing.
        topics?.getOrNull(position)?.run {
            val children = this.value?.subTopics
            when {
                children.isNullOrEmpty() -> {
                    val intent = Intent()
                    intent.putExtra("topic_parent_index", position)
                    // RESULT_CODE_SUCCESS is used for both leaf and sub-topic picks; only the extras
                    // differ.
                    setResult(CommonRouter.RESULT_CODE_SUCCESS, intent)
                    finish()
                }
                else -> {
                    parentIndex = position
                    // Closes any sheet already shown under tag, so only one sheet is open at a
                    // time.
                    dismiss()
                    // The else branch is reached only when subTopics is non-null and non-empty, so
                    // the !! holds here.
                    val subTopics = this.value!!.subTopics
                    show(subTopics)
                }
            }
        }
    }

    private fun initDate(args: Bundle?) {
        args?.run {
            // The as? cast checks only that the value is a List, not its element type.
            topics = this.getSerializable("subportal_topic_list") as? List<SubportalDiscussionTopic.DiscussionTopic>
            // Missing indices default to 0, which makes the adapter treat the first topic as the
            // current one.
            parentIndex = this.getInt("topic_parent_index", 0)
            childIndex = this.getInt("topic_child_index", 0)
            adapter.parentIndex = parentIndex
            adapter.childIndex = childIndex
            adapter.topics = topics
        }
    }

    // Shared by show and dismiss so that dismiss can find the open sheet.
    private val tag: String = "SelectTopic"
    private fun show(subTopics: List<SubportalDiscussionTopic.DiscussionTopic>) {
        // Falls back to the Chinese name when the localized one is missing
        TopicSelectSheetDialog.newInstance(ArrayList(subTopics.map {
            (if (Language.isZHLanguage()) {
                // For example, in a non-Chinese locale with topicNameEn null and topicNameZh set,
                // the Chinese name is used; when both are null, the row shows an empty string.
                it.value?.topicNameZh
            } else it.value?.topicNameEn)
                    ?: it.value?.topicNameZh ?: ""
        })).setOnItemClickListener(object : ItemClickListener {
            // Here position indexes subTopics, because map keeps the list order; it is returned as
            // the child index together with the stored parentIndex.
            override fun onItemClick(view: View?, position: Int) {
                val intent = Intent()
                intent.putExtra("topic_parent_index", parentIndex)
                intent.putExtra("topic_child_index", position)
                setResult(CommonRouter.RESULT_CODE_SUCCESS, intent)
                finish()
            }
        }).show(supportFragmentManager, tag)
    }

    private fun dismiss() {
        (supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dismiss()
    }

    // Draws one row of text per entry in choices; a null list shows no rows.
    class TopicItemAdapter : RecyclerView.Adapter<TopicItemAdapter.ItemViewHolder>() {

        var choices: List<String>? = null
        var onItemClickListener: ItemClickListener? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_subportal_topic, parent, false))
        }

        override fun getItemCount(): Int {
            return choices?.size ?: 0
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.topic_text).text = choices?.getOrNull(position)
            // The listener is rebound on every bind, so each row reports the position it was last
            // bound to.
            holder.itemView.setOnClickListener {
                onItemClickListener?.onItemClick(it, position)
            }
        }

        class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v)
    }

    // A bottom sheet that lists plain names and reports only the tapped row's position. The names
    // travel in arguments, while the click listener lives only in a field set through
    // setOnItemClickListener.
    class TopicSelectSheetDialog : BottomSheetDialogFragment(), ItemClickListener {
        private val adapter by lazy { TopicItemAdapter() }
        private var choices: List<String>? = null
        var onItemClickListener: ItemClickListener? = null

        fun setOnItemClickListener(listener: ItemClickListener): TopicSelectSheetDialog {
            this.onItemClickListener = listener
            return this
        }

        companion object {
            fun newInstance(choices: List<String>): TopicSelectSheetDialog {
                val fragment = TopicSelectSheetDialog()
                // show passes an ArrayList, so onCreate can read the value back with
                // getStringArrayList under the same key.
                val bundle = bundleOf(Pair("subportal_topic_list", choices))
                fragment.arguments = bundle
                return fragment
            }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            choices = arguments?.getStringArrayList("subportal_topic_list")
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            // The sheet's whole view is a bare RecyclerView built in code; onViewCreated casts it
            // back to attach the adapter.
            return RecyclerView(inflater.context)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            adapter.onItemClickListener = this
            adapter.choices = choices
            (view as? RecyclerView)?.run {
                layoutManager = LinearLayoutManager(this.context)
                adapter = this@TopicSelectSheetDialog.adapter
            }
        }

        override fun onItemClick(view: View?, position: Int) {
            // Forwards the row position unchanged; nothing happens if no listener was set.
            onItemClickListener?.onItemClick(view, position)
        }
    }
}
