/*
 * Shows a class's number and name and a QR code that encodes a portal URL for the class, read from
 * the ClassDetail parcelable under "edxClass". The QR bitmap is generated once in onViewCreated at
 * a 160dp square. A long press on the image saves whatever the image view currently displays to
 * the gallery and shows a toast saying whether the save worked.
 */
package org.soltenex.mobile.view.business.spoc.clazz.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.huawei.common.utils.other.ToastUtils
import com.ralmeren.base.BaseFragment
import com.ralmeren.constants.Config
import com.ralmeren.model.data.course.ClassDetail
import com.ralmeren.utils.tools.FileUtils
import org.soltenex.mobile.R
import org.soltenex.mobile.view.business.main.barcode.encoding.EncodingUtils

class ClazzInfoQRFragment : BaseFragment() {

    private var clazzDetail: ClassDetail? = null

    companion object {
        fun newInstance(bundle: Bundle?) =
            ClazzInfoQRFragment().apply {
                if (bundle != null) arguments = bundle
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        arguments?.let {
            clazzDetail = it.getParcelable("edxClass")
        }
        return inflater.inflate(R.layout.fragment_spoc_clazz_info_qr, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        clazzDetail?.let {

            requireView().findViewById<TextView>(R.id.tv_clazz_number).run {
                text = getCourseNumber(it.course_id)
            }
            requireView().findViewById<TextView>(R.id.tv_clazz_name).run {
                text = it.name ?: "--"
            }

            // Width and height both come from the dp_160 dimension converted to pixels, so the
            // code is square and scales with screen density.
            requireView().findViewById<ImageView>(R.id.img_clazz_qr).run {
                this.setImageBitmap(
                    EncodingUtils.createQRCode(
                        buildQRContent(it),
                        resources.getDimensionPixelSize(R.dimen.dp_160),
                        resources.getDimensionPixelSize(R.dimen.dp_160),
                        null
                    )
                )
            }
        }
        // The listener is attached even when no detail was passed; the saved image is then
        // whatever the view currently shows.
        requireView().findViewById<ImageView>(R.id.img_clazz_qr).setOnLongClickListener {
            saveClazzQRImageToLocal()
        }
    }


    /**
     * Gives apiHostURL + "/portal/#/spoc/" + course_id + "/about". A null course_id is
     * concatenated as the text "null".
     */
    private fun buildQRContent(clazzDetail: ClassDetail): String {
        return Config.getInstance()
            .apiHostURL + "/portal/#/spoc/" + clazzDetail.course_id + "/about"
    }

    /**
     * Uses the same rule as the info screen: the text after the last '+', or "--" for a null id or
     * an id without '+'.
     */
    private fun getCourseNumber(classId: String?): String {
        classId?.let {
            val startIndex = it.lastIndexOf("+")
            if (startIndex != -1) {
                return it.substring(startIndex + 1)
            }
        }
        return "--"
    }

    // save qr code image
    private fun saveClazzQRImageToLocal(): Boolean {
        // Saves the view's rendered bitmap rather than keeping the generated one, so the saved
        // image matches what is on screen.
        if (FileUtils.saveImageToGallery(
                mContext,
                FileUtils.getViewBitmap(requireView().findViewById<ImageView>(R.id.img_clazz_qr))
            )
        ) {
            ToastUtils.toastShort(
                mContext,
                mContext.resources.getString(R.string.iclass_classmate_qr_save_success)
            )
        } else {
            ToastUtils.toastShort(
                mContext,
                mContext.resources.getString(R.string.iclass_classmate_qr_save_fail)
            )
        }
        // Returning false tells Android the long press was not consumed.
        return false
    }
}
