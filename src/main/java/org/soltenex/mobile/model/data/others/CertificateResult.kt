/*
 * Holds a message, an optional paginator and a non-null list of certificate data.
 */
package org.soltenex.mobile.model.data.others

data class CertificateResult(
    var msg: String,
    var paginators: Paginator?,
    var certificateDatas: List<CertificateData>
)
