/*
 * Turns a list of TypeHeadCourse suggestions into a grouped list: a course section, then an exam
 * section. Each section has a title row and at most five rows. setDataList sorts items into the
 * two groups by level type, using the lists in the companion object. It skips any group that ends
 * up empty and replaces the adapter's data in one call. convert binds each row by its registered
 * type. Content rows highlight every case-insensitive occurrence of mSearchKey, so the key should
 * be set before rows are bound.
 */
package org.soltenex.mobile.view.business.search.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ralmeren.base.BaseApplication
import com.ralmeren.constants.LevelType
import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.search.TypeHeadCourse
import org.soltenex.mobile.view.business.search.model.SearchRelateContent
import org.soltenex.mobile.view.business.search.model.SearchRelateTitle
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * 关联搜索适配器。
 */
class RelateSearchAdapter(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    init {
        addItemType(RELATE_SEARCH_TITLE, R.layout.search_related_title)
        addItemType(RELATE_SEARCH_CONTENT, R.layout.item_search_related)
    }
    /**
     * A null list leaves the current rows unchanged. A non-null list with no matching items clears
     * them, since an empty list is then set.
     */
    fun setDataList(typeHeadCourses: MutableList<TypeHeadCourse>?) {
        if (typeHeadCourses != null) {
            val courseTypeHeadCourses = getTypeHeadsByType(typeHeadCourses, relate_course_type)
            val examTypeHeadCourses = getTypeHeadsByType(typeHeadCourses, relate_exam_type)
            val newData = ArrayList<MultiItemEntity>()
            val application = BaseApplication.getApplication()
            formatData(newData, courseTypeHeadCourses, application.getString(R.string.course))
            formatData(newData, examTypeHeadCourses, application.getString(R.string.exam))
            setNewData(newData)
        }
    }

    /**
     * Adds a title row followed by one content row per item, but only when the group has items, so
     * no section header appears without rows under it.
     */
    private fun formatData(res: ArrayList<MultiItemEntity>, typeHeads: MutableList<TypeHeadCourse>, title: String) {
        if (typeHeads.isNotEmpty()) {
            res.add(SearchRelateTitle(title))
            for (typeHeadCourse in typeHeads) {
                res.add(SearchRelateContent(typeHeadCourse))
            }
        }
    }
    /**
     * Keeps input order and stops once five matches are collected. For example, eight course items
     * in the input yield the first five.
     */
    private fun getTypeHeadsByType(typeHeadCourses: MutableList<TypeHeadCourse>, types: MutableList<String>): MutableList<TypeHeadCourse> {
        val res = ArrayList<TypeHeadCourse>()
        for (typeHeadCourse in typeHeadCourses) {
            if (types.contains(typeHeadCourse.levelType)) {
                res.add(typeHeadCourse)
            }
            if (res.size >= 5) {
                break
            }
        }
        return res
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        when (helper.itemViewType) {
            RELATE_SEARCH_TITLE -> {
                val title = item as SearchRelateTitle?
                val showTopView = helper.adapterPosition > 0
                val examType = mContext.getString(R.string.exam)
                // Elvis binds tighter than ==, so a null type becomes "" and gets the course icon.
                // Any title other than the exam string also gets the course icon.
                val top = if (title?.type ?: "" == examType) {
                    ContextCompat.getDrawable(mContext, R.drawable.icon_search_exam)
                } else {
                    ContextCompat.getDrawable(mContext, R.drawable.icon_hea_course)


                }
                helper.setText(R.id.tv_catageory, title?.type).setGone(R.id.top_view,showTopView)
                        .itemView.findViewById<TextView>(R.id.tv_catageory)
                        .setCompoundDrawablesWithIntrinsicBounds(top, null, null, null)
            }
            RELATE_SEARCH_CONTENT -> {
                val content = item as SearchRelateContent?
                val courseTitle = content?.typeHeadCourse?.title ?: ""
                // Builds the text to show: the highlighted title, or the plain title when there is
                // no key or highlighting fails.
                val htmlKey = getHighlightTitle(courseTitle)

                helper.setText(R.id.tvw_search_content, htmlKey)
            }
        }
    }

    /**
     * Wraps each match in a font tag and parses the result as HTML. For example, key "java" and
     * title "Java Basics" give "<font color='#02BFFC'>Java</font> Basics", so the original casing
     * is kept.
     */
    private fun getHighlightTitle(courseTitle: String): CharSequence? {
        if (mSearchKey.isNullOrEmpty()) {
            return courseTitle
        }
        return try {
            // The search key is matched literally, ignoring case
            val regx = "(?i)" + Pattern.quote(mSearchKey!!)
            val sb: StringBuffer = StringBuffer()
            val p: Pattern = Pattern.compile(regx)
            val m: Matcher = p.matcher(courseTitle)
            while (m.find()) {
                // quoteReplacement stops a "$" or "\" in the matched text from being read as a
                // group reference by appendReplacement.
                m.appendReplacement(sb, Matcher.quoteReplacement("<font color=" + "'" + "#02BFFC" + "'" + ">" + m.group() + "</font>"))
            }
            // Adds the text after the last match, or the whole title when nothing matched.
            m.appendTail(sb)
            HtmlCompat.fromHtml(sb.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
        } catch (e: Exception) {
            courseTitle
        }
    }

    /**
     * Read at bind time only. Changing it does not rebind rows already shown until the adapter
     * refreshes.
     */
    var mSearchKey: String? = null

    companion object {
        const val RELATE_SEARCH_TITLE = 0
        const val RELATE_SEARCH_CONTENT = 1
        /**
         * These lists live in the companion object, so every adapter instance shares them.
         */
        val relate_exam_type = mutableListOf<String>(LevelType.TYPE_EXAM)
        val relate_course_type = mutableListOf<String>(LevelType.TYPE_MOOC, LevelType.TYPE_MICRO, LevelType.TYPE_SPOC, LevelType.TYPE_PROGRAM)
    }

}
