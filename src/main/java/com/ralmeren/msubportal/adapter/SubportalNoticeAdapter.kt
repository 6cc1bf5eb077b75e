/*
 * Lists announcements newest first. Each summary is rendered as HTML after embed placeholders are
 * swapped for img tags built from an id-to-path map. setData must run before the rows show images:
 * it stores the map, sorts the caller's list in place with AnnouncementComparator, then hands that
 * same list to the adapter. convert formats the creation date, rewrites and renders the summary,
 * and sets a row tap that opens the detail screen. The tap passes the same formatted time,
 * rewritten HTML and title.
 */
package com.ralmeren.msubportal.adapter

import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.MatcherUtil
import com.ralmeren.msubportal.R
import com.ralmeren.msubportal.model.NoticeBodyBean
import com.ralmeren.msubportal.util.SubportalRouter
import com.ralmeren.utils.base.DateUtil
import com.ralmeren.utils.common.UrlUtil
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale

class SubportalNoticeAdapter(layoutResId: Int = R.layout.item_announcement) :
    BaseQuickAdapter<NoticeBodyBean?, BaseViewHolder?>(layoutResId) {
    /**
     * 图片附件的映射表
     */
    private var images: Map<String, String> = HashMap()

    /**
     * Sorts by creation day in descending order, so a newer day returns -1 and comes first. Ties
     * fall back to ascending id. DateFormat.parse reads only the leading yyyy-MM-dd text, so times
     * of day are ignored. A ParseException returns 0, treating the pair as equal.
     */
    inner class AnnouncementComparator : Comparator<NoticeBodyBean> {
        override fun compare(o1: NoticeBodyBean, o2: NoticeBodyBean): Int {
            val sdf =
                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            try {
                val date1 = sdf.parse(o1.value.created)
                val date2 = sdf.parse(o2.value.created)
                // A null parse result counts as time 0 and sorts after every real date.
                return if ((date1?.time ?: 0L) > (date2?.time ?: 0L)) {
                    -1
                } else if ((date1?.time ?: 0L) < (date2?.time ?: 0L)) {
                    1
                } else {
                    o1.id.compareTo(o2.id)
                }
            } catch (e: ParseException) {
                e.printStackTrace()
                return 0
            }
        }
    }
    /**
     * 把模板替换为真正的图片
     *
     * @param sourceStr 源字符串
     * @return 替换图片后的源字符串
     */
    private fun replaceEmbedType(sourceStr: String): String {
        var source = sourceStr
        if (images.isNotEmpty()) {
            val imgIds = MatcherUtil.matchEmbedImage(source)
            if (EmptyHelper.isNotEmpty(imgIds)) {
                val size = imgIds.size
                for (i in 0 until size) {
                    // Only ids that map to a non-empty path are rewritten; placeholders with no
                    // mapping stay in the HTML.
                    if (EmptyHelper.isNotEmpty(images[imgIds[i]])) {
                        val regex =
                            "<embed[^>]*?\\b[embedtype=\\\"image\\\"]*id\\b\\s?=\\\"" + imgIds[i] + "\\\"?\\/>"
                        val replace =
                            "<img src='" + UrlUtil.appendSubportalImageUrl(images[imgIds[i]]) + "'>"
                        // Replaces every embed tag carrying this id with an img tag that points at
                        // the full subportal image URL.
                        source = source.replace(regex.toRegex(), replace)
                    }
                }
            }
        }
        return source
    }

    /**
     * 设置图片映射表，并按创建日期排序公告后刷新列表
     */
    fun setData(
        imageMap: Map<String, String>,
        announcements: List<NoticeBodyBean>
    ) {
        this.images = imageMap
        // Sorts the caller's list in place; that same list object then becomes the adapter's data.
        Collections.sort(announcements, AnnouncementComparator())
        setNewData(announcements)
    }

    override fun convert(helper: BaseViewHolder, item: NoticeBodyBean?) {
        if (item == null) {
            return
        }
        val value = item.value
        // Announcements without a value body are skipped, leaving the recycled row's previous
        // content.
        if (null == value) {
            return
        }
        val created = value.created

        val time = DateUtil.DateString2formatStringedx(created)
        val itemview = helper.itemView
        val itemTvAnnouncementInfo = itemview.findViewById<TextView>(R.id.time_tv)
        itemTvAnnouncementInfo.text = time

        val summary = value.summary

        //替换掉图片
        val source = replaceEmbedType(summary)
        val content = itemview.findViewById<TextView>(R.id.content_tv)
        var title = value.title
        // Flag 0 is HtmlCompat.FROM_HTML_MODE_LEGACY.
        content.text = HtmlCompat.fromHtml(source, 0)

        // Set again on every bind because rows are recycled; the lambda captures this item's time,
        // rewritten source and title.
        itemview.setOnClickListener { _ ->
            SubportalRouter.showAnnouncemnetDetail(
                mContext,
                time,
                source,
                title
            )
        }
    }
}
