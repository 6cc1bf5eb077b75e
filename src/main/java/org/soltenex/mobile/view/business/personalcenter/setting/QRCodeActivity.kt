package org.soltenex.mobile.view.business.personalcenter.setting

import android.os.Bundle
import android.widget.ImageView
import com.ralmeren.base.BaseAppActivity
import com.ralmeren.constants.Config
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import org.soltenex.mobile.R
import org.soltenex.mobile.view.business.main.barcode.encoding.EncodingUtils

/**
 * The app's QR code (About): it links to the portal's app download page, for passing the app on.
 */
class QRCodeActivity : BaseAppActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_code)
        val titleView = findViewById<CommonTitleBar>(R.id.titleView)
        titleView.centerTextView.setText(R.string.two_dimension_code)
        titleView.leftImageButton?.setOnClickListener {
            finish()
        }
        val size = resources.getDimensionPixelSize(R.dimen.dp_160)
        findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(
            EncodingUtils.createQRCode(getDownloadUrl(), size, size, null)
        )
    }

    private fun getDownloadUrl(): String {
        return Config.getInstance().apiHostURL + "/m/download"
    }
}
