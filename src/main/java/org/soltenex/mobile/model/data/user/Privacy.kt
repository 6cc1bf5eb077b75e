/*
 * success() holds only when status_code is exactly 200.
 */
package org.soltenex.mobile.model.data.user

data class Privacy(
    var status_code: Int? = null,
    var detail: Boolean = false,
) {
    fun success(): Boolean {
        return status_code != null && status_code == 200
    }
}
