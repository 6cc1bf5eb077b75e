package org.soltenex.mobile.model.data.others

import java.io.Serializable

/**
 * One certificate in the list. Serializable so a row can travel to the detail screen in an extra.
 * certificateStatus "Invalid" marks a withdrawn or expired certificate; the dates are
 * "yyyy-MM-ddTHH:mm:ss" strings; certificateUrl is a full URL or a path on the API host.
 */
data class CertificateData(
    var certificate_name: String?,
    var certificateCode: String?,
    var certificateStatus: String?,
    var createdDate: String?,
    var certificateExpire: String?,
    var certificateUrl: String?
) : Serializable
