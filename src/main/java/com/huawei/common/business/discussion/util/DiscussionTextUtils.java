/*
 * Prepares discussion HTML for Android TextViews and pulls image attachments out of HTML bodies.
 * Jsoup strips img tags, flattens HTML to text and finds image sources. Html.fromHtml builds the
 * Spanned shown on screen after its outer whitespace is trimmed. setContentStatus and
 * pareListThread hide the view for empty bodies and otherwise remove images first; of the two,
 * only setContentStatus goes through renderHtml, which adds clickable links.
 */
package com.huawei.common.business.discussion.util;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.huawei.common.base.R;
import com.huawei.common.business.discussion.model.Attachment;
import com.huawei.common.utils.EmptyHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public abstract class DiscussionTextUtils {

    private DiscussionTextUtils() {}

    public enum AuthorAttributionLabel {
        ANSWER,
        ENDORSEMENT
    }

    /**
     * This method produces a relative time span string with seconds precision only.
     * @param context The Context used to look up the "just now" string
     * @param now The current time, for comparison with the <code>when</code> parameter
     *            in milliseconds. You can usually use {@link System#currentTimeMillis()}
     *            here.
     * @param when The time to describe, in milliseconds
     * @return A relative time description.
     */
    public static CharSequence getRelativeTimeSpanString(Context context, long now, long when) {

        // The numeric-date and show-year flags matter only when DateUtils prints an absolute date
        // instead of a relative phrase.
        return getRelativeTimeSpanString(context, now, when,
                DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    private static CharSequence getRelativeTimeSpanString(Context context, long now, long when,
            int flags) {

        // Any gap under 1000 ms gives the just-now string, including a negative gap when when is
        // later than now; for example, now 10000 and when 9500 leave 500 ms.
        if (now - when < DateUtils.SECOND_IN_MILLIS) {
            return context.getString(R.string.relative_just_now);
        }

        return DateUtils.getRelativeTimeSpanString(when, now, DateUtils.SECOND_IN_MILLIS, flags);
    }

    private static Spanned parseHtml(String source) {

        return (Spanned) trim(Html.fromHtml(source));
    }


    /**
     * Returns a subSequence rather than a String, which would drop spans. For "  ab \n", st
     * reaches 2 and len falls to 4, giving "ab"; all-whitespace input ends with st equal to len
     * and an empty result.
     */
    public static CharSequence trim(CharSequence charSeq) {
        int len = charSeq.length();
        int st = 0;

        while ((st < len) && (Character.isWhitespace(charSeq.charAt(st)))) {
            st++;
        }
        while ((st < len) && (Character.isWhitespace(charSeq.charAt(len - 1)))) {
            len--;
        }


        return charSeq.subSequence(st, len);
    }


    /**
     * 解析文本字符串，在{@link TextView} 中展示。
     *
     * @param textView {@link TextView} 显示富文本
     */
    public static void renderHtml(TextView textView, String htmlText) {

        Spanned spanned = parseHtml(htmlText);
        // Spans and their offsets are read from the parsed text before setText, and the loop below
        // reapplies them to the view's text, which holds the same characters.
        URLSpan[] urlSpans = spanned.getSpans(0, spanned.length(), URLSpan.class);
        textView.setAutoLinkMask(Linkify.ALL);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spanned);

        // 自动识别链接会清除原有的URLSpan，这里重新设置回去
        SpannableString spannableString = (SpannableString) textView.getText();
        for (URLSpan urlSpan : urlSpans) {
            spannableString.setSpan(urlSpan, spanned.getSpanStart(urlSpan),
                    spanned.getSpanEnd(urlSpan), spanned.getSpanFlags(urlSpan));
        }
    }

    public static String html2text(String inputString) {
        String htmlStr = inputString; //含html标签的字符串
        // Jsoup tolerates malformed markup, and text() joins all text nodes with their whitespace
        // normalized.
        Document doc = Jsoup.parse(htmlStr);
        return doc.text();
    }

    /**
     * 移除HTML中的图片标签，避免影响显示
     * @param htmlStr 输入的HTML文本
     */
    private static String setImageSize(String htmlStr) {
        Document doc = Jsoup.parse(htmlStr);
        doc.getElementsByTag("img").remove();
        // toString serializes the whole document, including the html, head and body wrappers that
        // Jsoup adds.
        return doc.toString();
    }

    /**
     * 内容为空时隐藏，否则去除图片后以富文本显示
     */
    public static void setContentStatus(TextView tv, String bodyStr) {
        if (TextUtils.isEmpty(bodyStr)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            String newStr = setImageSize(bodyStr);
            renderHtml(tv, newStr);
        }
    }


    /**
     * 列表 问题/回答 文件不为空是显示
     */
    public static void pareListThread(TextView tv, String bodyStr) {
        if (TextUtils.isEmpty(bodyStr)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            String newStr = setImageSize(bodyStr);
            // No auto-link mask, movement method or span restore is applied here, unlike
            // setContentStatus.
            tv.setText(parseHtml(newStr));
        }
    }

    /**
     * 获取PC端版块，图片Attachment
     */
    public static List<Attachment> getPcAttachment(String body){
        Document doc = Jsoup.parse(body);
        List<Attachment> imgUrlList = new ArrayList<>();
        Elements imgList = doc.select("img[src]");
        for (Element ele : imgList ) {
            String url = ele.attr("src");

            if(!EmptyHelper.isNotEmpty(url) || !url.contains("objectKey=")){
                continue;
            }
            int index = url.lastIndexOf("objectKey=");
            if(index == -1){
                continue;
            }
            // The key is everything after the last "objectKey=", which is 10 characters long, so
            // "x?objectKey=abc&w=1" yields "abc&w=1".
            String objKey = url.substring(index + 10);
            Attachment at = new Attachment();
            at.setObjectKey(objKey);
            // The size is fixed at 150 by 150 regardless of the img tag's own attributes.
            at.setWidth(150f);
            at.setHeight(150f);
            at.setFileType("image");
            imgUrlList.add(at);
            // At most six attachments are returned; later images are ignored.
            if(imgUrlList.size() >= 6){
                break;
            }
        }
        return imgUrlList;
    }

}
