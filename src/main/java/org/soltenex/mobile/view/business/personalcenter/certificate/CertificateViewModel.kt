/*
 * Fetches certificate pages of one type from OtherApi for the list base class and reports when
 * paging should stop.
 */
package org.soltenex.mobile.view.business.personalcenter.certificate

import android.os.Bundle
import com.huawei.common.base.CoroutineListViewModel
import org.soltenex.mobile.model.api.other.OtherApi
import org.soltenex.mobile.model.data.others.CertificateData

class CertificateViewModel : CoroutineListViewModel<CertificateData>() {
    private var type: String? = null
    private val otherApi by lazy { OtherApi.getInstance() }
    override fun initData(bundle: Bundle?) {
        bundle?.let {
            val type = it.getString("certificate_type")
            // A bundle without the key stores "", which is also what gets sent when initData never
            // ran.
            this.type = type.orEmpty()
        }
    }
    override suspend fun getListFromRepository(page: Int): List<CertificateData> {
        val certificated = otherApi.getCerficateResult(type.orEmpty(), page)
        // If paginators is null, null == false evaluates to false, so isLastPage stays false and
        // paging continues.
        isLastPage = certificated.paginators?.haveNext == false
        return certificated.certificateDatas
    }
}
