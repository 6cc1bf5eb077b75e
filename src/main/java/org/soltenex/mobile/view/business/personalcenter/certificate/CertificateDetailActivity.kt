/*
 * Shows one certificate page in a web view and lets the user share its link or save it to the
 * gallery as an image. initView resolves the link from the intent, stores it with the certificate
 * name, and either loads the link or shows the empty state. initListener wires the title-bar
 * buttons and a WebViewClient that switches the state view between loading, normal and empty.
 * shareCertificate and downloadCertificate read the fields that initView sets. The download path
 * asks the page's script for the image and then decodes the base64 data that arrives through the
 * download listener.
 */
package org.soltenex.mobile.view.business.personalcenter.certificate

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.webkit.DownloadListener
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.Toast
import com.huawei.common.widget.load.SimpleStateView
import com.ralmeren.base.BaseAppActivity
import com.ralmeren.constants.BaseRouter
import com.ralmeren.constants.Config
import com.ralmeren.module.webview.EdxWebView
import com.ralmeren.utils.tools.FileUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import org.soltenex.mobile.R
import org.soltenex.mobile.model.data.others.CertificateData

class CertificateDetailActivity : BaseAppActivity() {
    /**
     * Stays null when no usable link could be built. It is both the address loaded into the web
     * view and the link appended to the share text.
     */
    private var certificateFullUrl: String? = null // 证书的完整链接
    /**
     * Only filled from a CertificateData extra; when the activity is opened with a
     * certificate_href extra alone, it becomes "".
     */
    private var certificateName: String? = null // 证书名称

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_certificate_detail)
        initView()
        initListener()
    }
    private fun initView() {
        val webView = findViewById<EdxWebView>(R.id.web_view_certificate)
        val settings = webView.settings
        settings.useWideViewPort = true // 支持使用html的视口元标签来控制布局
        // 获取证书详情信息
        val certificateDetail = intent.getSerializableExtra("certificate_detail")
        var certificateUrl = intent.getStringExtra("certificate_href") // 我的证书中证书的跳转链接
        if (certificateDetail != null) {
            // When both extras are present, the detail object's link overrides certificate_href.
            certificateUrl = (certificateDetail as CertificateData).certificateUrl
        }
        // A missing extra casts to null here, so the name falls back to "" instead of throwing.
        certificateName = (certificateDetail as CertificateData?)?.certificate_name ?: ""
        // 判断链接是http还是https开头， 如果不是就再拼接域名和固定参数
        certificateUrl = if (certificateUrl.isNullOrEmpty().not() && (certificateUrl!!.startsWith("http", true))
        ) {
            certificateUrl
        } else {
            val apiHostURL = Config.getInstance().apiHostURL
            // The result is null if the host is missing or the link is empty, and that null leads
            // to the empty state below.
            if (apiHostURL != null && !certificateUrl.isNullOrEmpty()) apiHostURL + certificateUrl + "?isOnlyCertificate=true" else null
        }
        certificateFullUrl = certificateUrl
        if (certificateFullUrl.isNullOrEmpty()) {
            findViewById<SimpleStateView>(R.id.state_view).showEmpty()
        } else {
            val webViewCertificate = findViewById<EdxWebView>(R.id.web_view_certificate)
            webViewCertificate.loadUrl(certificateFullUrl)
        }

    }

    private fun initListener() {
        findViewById<CommonTitleBar>(R.id.title_view).leftImageButton.setOnClickListener { finish() }
        findViewById<CommonTitleBar>(R.id.title_view)
            .rightCustomView?.findViewById<ImageView>(R.id.certificate_iv_download)?.setOnClickListener {
                downloadCertificate()
            }
        findViewById<CommonTitleBar>(R.id.title_view)
            .rightCustomView?.findViewById<ImageView>(R.id.certificate_iv_share)?.setOnClickListener {
                shareCertificate()
            }
        val webView = findViewById<EdxWebView>(R.id.web_view_certificate)
        // Each page load cycles the shared state view: it shows loading on start and normal on
        // finish.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                findViewById<SimpleStateView>(R.id.state_view).showLoading()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                findViewById<SimpleStateView>(R.id.state_view).showNormal()
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?,
            ) {
                super.onReceivedError(view, request, error)
                // A failed main-frame request replaces the page with the empty state.
                if (request?.isForMainFrame == true) {
                    findViewById<SimpleStateView>(R.id.state_view).showEmpty()
                }
            }
        }
    }

    // 分享证书
    private fun shareCertificate() {
        // The certificate name is formatted into the string resource and the full link is appended
        // after it. A null link adds nothing.
        val content = resources.getString(R.string.certificate_share_content, certificateName) +
                (certificateFullUrl ?: "")
        BaseRouter.startSharePanel(this, getString(R.string.certificate_detail_title), content ?: "")
    }

    // 下载证书
    private fun downloadCertificate() {
        // 执行 Portal_Download_Certificate 方法生成图片base64编码
        findViewById<EdxWebView>(R.id.web_view_certificate)
            .loadUrl("javascript:window.Portal_Download_Certificate()")
        // The listener is registered on each click. It catches the download that the page script
        // starts, and the script is expected to carry the image as a data URL.
        findViewById<EdxWebView>(R.id.web_view_certificate).setDownloadListener(object :
            DownloadListener {
            override fun onDownloadStart(
                url: String?,
                s1: String?,
                s2: String?,
                s3: String?,
                l: Long,
            ) {
                var dataUrl = url
                // For example, "data:image/png;base64,iVBOR…" yields "iVBOR…". Input without a
                // comma is treated as bare base64.
                if (url?.contains(",") == true) { // 字符串里面包含逗号，说明有前缀data:image/png;base64,
                    dataUrl = url.split(",")[1]
                }
                // The bitmap can be null if the bytes are not a decodable image. The gallery save
                // result alone decides which toast is shown.
                val bitmap = base64ToPicture(dataUrl)
                // 保存证书到相册
                if (FileUtils.saveImageToGallery(
                        this@CertificateDetailActivity,
                        bitmap
                    )
                ) {
                    Toast.makeText(this@CertificateDetailActivity, getString(R.string.iclass_classmate_qr_save_success), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@CertificateDetailActivity, getString(R.string.save_failed), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Flag 0 is Base64.DEFAULT. BitmapFactory returns null rather than throwing when the bytes are
     * not an image.
     */
    fun base64ToPicture(imgBase64: String?): Bitmap? {
        val byteArray: ByteArray =
            Base64.decode(imgBase64, 0)
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
    }
}
