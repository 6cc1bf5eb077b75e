/*
 * Exposes order and certificate endpoints as suspend functions over an OtherService created from
 * RetrofitProvider's offline-cache Retrofit. Like MessageApi, it keeps one lazily built instance,
 * and reset() replaces the service. Most calls move the request onto Dispatchers.IO with
 * withContext and return the parsed result. Failures from the service propagate to the calling
 * coroutine.
 */
package org.soltenex.mobile.model.api.other

import com.ralmeren.constants.UserPrefs
import com.ralmeren.model.http.provider.RetrofitProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.soltenex.mobile.model.data.others.CertificateResult
import org.soltenex.mobile.model.data.others.Order
import org.soltenex.mobile.model.data.others.OrderDetail
import org.soltenex.mobile.model.data.others.TradeType

class OtherApi {

    companion object{
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED){OtherApi()}
        @JvmName("instanceOf") fun getInstance(): OtherApi = instance
        /**
         * Page size sent with every certificate-result request.
         */
        const val PAGE_SIZE = 20
    }

    /**
     * reset() reassigns this field, so later calls use the rebuilt service.
     */
    private var otherService:OtherService
    private fun getOtherServices(): OtherService {
        return RetrofitProvider.getInstance().withOfflineCache.create(OtherService::class.java)
    }
    init {
        otherService=getOtherServices()
    }
    fun reset(){
        otherService=getOtherServices()
    }

    /**
     * status and searchKey are passed through unchanged and may be null.
     */
    suspend fun getOrderList(status:String?, searchKey:String?): List<Order> {
        return  withContext(Dispatchers.IO){
            otherService.getOrderList(status, searchKey)
        }
    }

    suspend fun cancelOrder(orderNumber: String?): ResponseBody {
        return  withContext(Dispatchers.IO){
            otherService.cancelOrder(orderNumber)
        }
    }

    /**
     * Unlike the other calls, this one runs in the caller's coroutine context without switching to
     * Dispatchers.IO.
     */
    suspend fun getTradeType(orderNumber:String?):TradeType{
       return otherService.getTradeType(orderNumber)
    }

    suspend fun deleteOrder(orderNumber: String?): ResponseBody {
        return  withContext(Dispatchers.IO){
            otherService.deleteOrder(orderNumber)
        }
    }

    suspend fun getOrderDetail(orderNumber: String?): OrderDetail {
        return  withContext(Dispatchers.IO){
            otherService.getOrderDetail(orderNumber)
        }
    }

    /**
     * The service receives the current username together with page and the fixed PAGE_SIZE of 20.
     */
    suspend fun getCerficateResult(type: String?, page: Int): CertificateResult {
        return withContext(Dispatchers.IO){
            otherService.getCertificateResult(getUserName(),type,page, PAGE_SIZE)
        }
    }
    /**
     * Returns an empty string instead of null when no profile is stored, so the certificate
     * request always gets a non-null username.
     */
    fun getUserName():String{
        return  UserPrefs.getInstance().profile?.username ?:""
    }
}
