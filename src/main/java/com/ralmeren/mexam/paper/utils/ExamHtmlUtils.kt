/*
 * Turns exam question and analysis HTML into displayable content. One path wraps the HTML in a
 * page whose script shrinks wide images for a web view; the other renders it into a TextView as
 * spanned text. For that TextView path, NetworkImageGetter resolves each <img>. It decodes base64
 * data URIs in place and reads other images from Glide's disk cache file. Failing that, it shows a
 * placeholder while Glide downloads the image. When a download finishes, the same HTML is parsed
 * and set again, so this second pass finds the newly cached file.
 */
package com.ralmeren.mexam.paper.utils

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.Base64
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.disklrucache.DiskLruCache
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.EmptySignature
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.image.BitmapUtil
import com.huawei.common.utils.rxjava.RxTools
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.mexam.R
import com.ralmeren.utils.common.UrlUtil
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.regex.Pattern

class ExamHtmlUtils {
    companion object {

        /**
         * Must match the whole src, because matches() is used rather than find(). Group 1 is the
         * text between "attachmentId=" and the last "&attachmentType", so a query holding
         * attachmentId=42&attachmentType=... yields 42.
         */
        const val REG_HAS_COOKIE_IMAGE = "http.*/examweb/servlet/download\\?dlType.*attachmentId=(.*)\\&attachmentType.*"

        /**
         * Builds a whole page around the fragment with a fixed, non-zoomable viewport, break-all
         * wrapping and the given pixel font size. padding is subtracted from the width that wide
         * images are shrunk to.
         */
        fun  regexHtmlImageSize(html: String?, webViewWidth:Float, fontSizepx: Int, padding: Int = 0): String {
            // Only HTML containing <img gets the onload script, which rescales each image wider
            // than webViewWidth and keeps its aspect ratio. For example, with width 360 and
            // padding 20, a 500x250 image becomes 340x170.
            return if (html != null && html.indexOf("<img") != -1) {
                """
                   <script language="javascript">
                    function resizeImage(maxWidth) {
                      var img=document.getElementsByTagName("img");
                      for(var i=0;i<img.length;i++) {
                        img[i].id="img"+i;
                        var img1=document.getElementById("img"+i);
                        if(img1.width > maxWidth) {
                           var oldWidth;oldWidth = img1.width;
                           img1.style.height = img1.height*(maxWidth-$padding)/oldWidth;
                           img1.style.width = maxWidth-$padding;
                           img1.setAttribute('text-align','center');
                        }
                      }
                    }
                   </script>
                   <head>
                      <meta name='viewport' content='width=device-width,initial-scale=1.0,maximum-scale=1.0,user-scalable=0'>
                      <style type='text/css'>  p {word-break:break-all;} ,t {text-align:left;} </style>
                   </head>
                   <body style='margin:0;padding:0' onload='resizeImage(${webViewWidth})'>
                      <div style='font-size: ${fontSizepx}px !important;'>
                      $html
                      </div>
                   </body>
                """.trimIndent()
            } else {
                """
                    <script language="javascript"></script>
                    <head>
                      <meta name='viewport' content='width=device-width,initial-scale=1.0,maximum-scale=1.0,user-scalable=0'>
                      <style type='text/css'> p {word-break:break-all;} ,t {text-align:left;} </style>
                    </head>
                    <body style='margin:0;padding:0'>
                      <div style='font-size:${fontSizepx}px;word-break:break-all;'>
                      $html
                      </div>
                    </body>
                """.trimIndent()
            }
        }


        /**
         * Plain text is set as it is. Anything that looks like a tag is parsed with a
         * NetworkImageGetter bound to this view and html, so textView must be non-null in that
         * case.
         */
        fun formatAnalysisHtml(context: Context, textView: TextView?, html: String?) {
            if (EmptyHelper.isEmptyOrNull(html)) {
                textView?.text = ""
                return
            }
            if (html != null && "<[^>]*>".toRegex().containsMatchIn(html)) {
                val getter = NetworkImageGetter(context, textView!!,html)
                formHtmlForAnalysis(textView, html, getter)
            } else {
                textView?.text = html
            }
        }

        /**
         * URLSpans from <a> tags are collected before setText. With autoLinkMask set, TextView
         * runs Linkify on the new text, and Linkify drops existing URLSpans. The saved spans are
         * then put back on the view's copy with the same positions and flags. A finished image
         * download calls this again to re-render.
         */
        private fun formHtmlForAnalysis(textView: TextView, html: String, imageGetter: NetworkImageGetter) {
            val spanned = parseHtml(html, imageGetter)
            val length = spanned.length
            val spans = spanned.getSpans(0, length, URLSpan::class.java)
            textView.autoLinkMask = Linkify.ALL
            textView.movementMethod = LinkMovementMethod.getInstance()
            textView.text = spanned
            val string = textView.text as SpannableString
            for (span in spans) {
                string.setSpan(span, spanned.getSpanStart(span), spanned.getSpanEnd(span), spanned.getSpanFlags(span))
            }
        }

        /**
         * Html.fromHtml calls imageGetter.getDrawable synchronously for each <img>, so every image
         * is resolved during this call. Surrounding whitespace, such as the newlines that block
         * tags add, is then cut off.
         */
        private fun parseHtml(html: String, imageGetter: NetworkImageGetter): Spanned {
            @Suppress("DEPRECATION")
            val spanned: Spanned = Html.fromHtml(html, imageGetter, null)
            return trim(spanned) as Spanned
        }

        /**
         * Strips whitespace from both ends. For example, " ab\n" gives "ab", and empty or
         * all-whitespace input gives an empty sequence. For a Spanned from Html.fromHtml, the
         * subsequence is again Spanned, which the cast in parseHtml relies on.
         */
        fun trim(s: CharSequence): CharSequence {
            var start = 0
            var end = s.length

            while (start < end && Character.isWhitespace(s[start])) {
                start++
            }

            while (end > start && Character.isWhitespace(s[end - 1])) {
                end--
            }

            return s.subSequence(start, end)
        }
    }

    /**
     * target and source are kept so that a later download can re-run the whole parse for the same
     * view and HTML with this getter.
     */
    class NetworkImageGetter(val context: Context, val target: TextView, val source: String) : Html.ImageGetter {
        override fun getDrawable(imageSrc: String?): Drawable? {
            if (EmptyHelper.isEmptyOrNull(imageSrc)) {
                return defaultDrawable()
            }
            return if (isBase64Image(imageSrc)) {
                // Data URIs are decoded with the screen size in pixels as the bound passed to
                // BitmapUtil.
                val wh = IntArray(2)
                wh[0] = context.resources.displayMetrics.widthPixels
                wh[1] = context.resources.displayMetrics.heightPixels
                decodeImageForBase64(imageSrc!!, wh)
            } else {
                loadImageWithPath(imageSrc!!)
            }
        }

        /**
         * The placeholder gets fixed 52x52 pixel bounds, because a drawable without bounds would
         * be laid out at zero size.
         */
        private fun defaultDrawable(): Drawable {
            val drawable = ContextCompat.getDrawable(context, R.drawable.ralmeren_placeholder)
            drawable?.bounds = Rect(0, 0, 52, 52)
            return drawable!!
        }

        /**
         * base64图片
         */
        private fun decodeImageForBase64(url: String, maxWidthHeight: IntArray): Drawable {
            var base64Code = url
            var drawable: Drawable? = null
            try {
                // Everything after the 8-character ";base64," marker is the payload. Without the
                // marker, the whole string is decoded.
                val prefixIdx = base64Code.indexOf(";base64,")
                if (prefixIdx != -1) {
                    base64Code = base64Code.substring(prefixIdx + 8, base64Code.length)
                }
                val data = base64Code.toByteArray(Charset.defaultCharset())
                val decodeData = Base64.decode(data, Base64.DEFAULT)
                val bitmap = BitmapUtil.decodeByteArray(decodeData, maxWidthHeight)
                drawable = BitmapDrawable(context.resources, bitmap)
                (drawable as BitmapDrawable).setTargetDensity(context.resources.displayMetrics)
            } catch (e: IllegalArgumentException) {
                // invalid base64 data falls back to the placeholder below
            }
            if (drawable == null) {
                return defaultDrawable()
            }
            // Bounds equal the intrinsic size, with no cap to the screen width, unlike
            // findLocalDrawable.
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            return drawable
        }

        /**
         * Sizes a cached file for the TextView. For example, at density 2 on a 1080-pixel-wide
         * screen, an 800x400 image becomes 1600x800. That is wider than the screen, so a ratio of
         * 0.675 gives 1080x540.
         */
        private fun findLocalDrawable(localFile: File, fullUrl: String): Drawable? {
            var drawable = Drawable.createFromPath(localFile.absolutePath)
            var width: Int
            var height: Int
            var scaleRatio: Float
            // An unreadable cache file is deleted so that the next lookup misses and downloads
            // again. This call still returns null.
            if (drawable == null) {
                localFile.delete()
            }
            if (drawable is BitmapDrawable) {
                drawable.setTargetDensity(context.resources.displayMetrics)
            }
            if (drawable != null) {
                width = (drawable.intrinsicWidth * context.resources.displayMetrics.density).toInt()
                height = (drawable.intrinsicHeight * context.resources.displayMetrics.density).toInt()

                //显示gif做个特殊处理
                if (fullUrl.endsWith(".gif")) {
                    //Gif图片用默认宽高
                    if (width < 52 || height < 52) {
                        width = 52
                        height = 52
                    }
                }
                if (width > context.resources.displayMetrics.widthPixels) {
                    scaleRatio = context.resources.displayMetrics.widthPixels.toFloat() / width
                    width = context.resources.displayMetrics.widthPixels
                    height = (height * scaleRatio).toInt()
                }
                drawable.setBounds(0, 0, width, height)
            }
            return drawable
        }

        /**
         * 加载本地图片 or 下载图片
         *
         */
        private fun loadImageWithPath(imageSrc: String): Drawable? {
            // A cache hit returns at once. A miss shows the placeholder now and starts a download
            // that later re-renders the text. A cached file that fails to decode also gives the
            // placeholder, without a download in this pass.
            var result: Drawable? = null
            val fullUrl = appendImagePath(imageSrc)
            val cacheKey = getGlideCacheKey(fullUrl, context)
            if (cacheKey != null) {
                result = findLocalDrawable(cacheKey, fullUrl)
            } else {
                downloadNetworkImage(fullUrl)
            }
            return result ?: defaultDrawable()
        }


        /**
         * 下载网络图片之后重新填充html
         */
        private fun downloadNetworkImage(fullUrl: String) {
            // Each missing image starts its own download, and each one that completes re-parses
            // the whole HTML. Only success emits, so a failed load leaves the placeholder in
            // place.
            Observable.create(ObservableOnSubscribe { emitter: ObservableEmitter<Drawable> ->
                if (fullUrl.endsWith(".gif")) {
                    // The loaded drawable itself is never used; only the fact that the load
                    // finished matters.
                    Glide.with(context).asGif().load(fullUrl).into(object : CustomTarget<GifDrawable?>() {
                        override fun onResourceReady(resource: GifDrawable, transition: Transition<in GifDrawable?>?) {
                            emitter.onNext(resource)
                        }
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    })
                } else {
                    Glide.with(context).load(fullUrl).into(object : CustomTarget<Drawable?>() {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable?>?) {
                            emitter.onNext(resource)
                        }
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    })
                }
            }).compose(RxTools.ioToMain<Drawable>()).subscribe(object : SimpleObserver<Drawable>() {
                override fun onNext(t: Drawable) {
                    super.onNext(t)
                    // Re-parsing relies on Glide having written the downloaded data to its disk
                    // cache, where getGlideCacheKey then finds it.
                    formHtmlForAnalysis(target, source, this@NetworkImageGetter)
                }
            })
        }

        /**
         * Attachment-download URLs are rebuilt from their attachment id. Other absolute http or
         * https URLs (scheme case ignored) pass through unchanged, and anything else is treated as
         * relative.
         */
        private fun appendImagePath(imageSrc: String): String {
            val pattern = Pattern.compile(REG_HAS_COOKIE_IMAGE)
            val matcher = pattern.matcher(imageSrc)
            if (matcher.matches()) {
                return UrlUtil.appendExamCourseUrl(matcher.group(1))
            }
            return if (fullImagePath(imageSrc)) {
                imageSrc
            } else UrlUtil.appendExamImage(imageSrc)
        }

        private fun fullImagePath(source: String): Boolean {
            return source.startsWith("http://", ignoreCase = true) || source.startsWith(
                "https://",
                ignoreCase = true
            )
        }

        private fun isBase64Image(source: String?): Boolean {
            return source != null && source.startsWith("data:image/")
        }

        /**
         * 获取本地缓存图片
         */
        private fun getGlideCacheKey(imgUrl: String, context: Context): File? {
            val key: Key = GlideUrl(imgUrl)
            val signature = EmptySignature.obtain()
            val newKey: Key = DataCacheKey(key, signature)
            val safeKeyGenerator = SafeKeyGenerator()
            val safeKey = safeKeyGenerator.getSafeKey(newKey)
            // The clean entry file is read directly, so Glide's own journal stays untouched.
            val result = File(File(context.cacheDir, "image_manager_disk_cache"), "$safeKey.0")
            return if (result.isFile) result else null
        }


        /**
         * Must hash exactly like Glide's own data cache key, or the computed file name will not
         * match the stored entry.
         */
        class DataCacheKey(val sourceKey: Key, val signature: Key) : Key {

            override fun equals(other: Any?): Boolean {
                return other is DataCacheKey && sourceKey == other.sourceKey && signature == other.signature
            }

            override fun hashCode(): Int {
                var result = sourceKey.hashCode()
                result = 31 * result + signature.hashCode()
                return result
            }

            /**
             * The source key comes first, then the signature. Swapping them changes the digest and
             * therefore the file name.
             */
            override fun updateDiskCacheKey(messageDigest: MessageDigest) {
                sourceKey.updateDiskCacheKey(messageDigest)
                signature.updateDiskCacheKey(messageDigest)
            }

            override fun toString(): String {
                return "DataCacheKey(sourceKey=$sourceKey, signature=$signature)"
            }
        }

    }
}
