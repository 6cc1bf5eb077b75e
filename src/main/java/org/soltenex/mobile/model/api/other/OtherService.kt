/*
 * Declares a Retrofit interface whose suspend functions each map to one HTTP call: a paged
 * certificate list for a user, plus listing, detail, deletion, cancellation and payment-type
 * lookup for orders. Retrofit fills the URL from the Path and Query arguments and converts each
 * response into the declared return type.
 */
package org.soltenex.mobile.model.api.other

import okhttp3.ResponseBody
import org.soltenex.mobile.model.data.others.CertificateResult
import org.soltenex.mobile.model.data.others.Order
import org.soltenex.mobile.model.data.others.OrderDetail
import org.soltenex.mobile.model.data.others.TradeType
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface OtherService {
    /**
     * Retrofit leaves out a query parameter whose value is null, so a null certificateType sends
     * no certificate_type.
     */
    @GET("/certificates/findStudyCertificateList/{user_name}")
    suspend fun getCertificateResult(
        @Path("user_name") userName: String,
        @Query("certificate_type") certificateType: String?,
        @Query("certificate_page") page: Int,
        @Query("certificate_limit") limit: Int,
    ): CertificateResult

    @GET("/api/commerce/v2/orders/")
    suspend fun getOrderList(
        @Query("status") status: String?,
        @Query("query") key: String?,
    ): List<Order>

    @DELETE("/api/commerce/v2/orders/{order_number}/")
    suspend fun deleteOrder(@Path("order_number") orderNumber: String?): ResponseBody

    @GET("/api/commerce/v2/orders/{order_number}/")
    suspend fun getOrderDetail(@Path("order_number") orderNumber: String?): OrderDetail

    @GET("/api/commerce/v2/orders/{order_number}/cancel/")
    suspend fun cancelOrder(@Path("order_number") orderNumber: String?): ResponseBody

    /**
     * The tradeType=app query is fixed in the template, and this call uses the v1 path while the
     * other order calls use v2.
     */
    @GET("/api/commerce/v1/orders/{order_number}/pay/?tradeType=app")
    suspend fun getTradeType(@Path("order_number") orderNumber: String?): TradeType
}
