/*
 * String keys naming user profile form fields; ReadJsonUtil matches the country, gender and
 * education keys to choose the raw JSON file holding that field's options.
 */
package org.soltenex.mobile.view.business.personalcenter.user.util

class FieldType {
    companion object {
        const val FIELD_NICKNAME = "nick_name"
        const val FIELD_NAME = "name"
        const val FIELD_PHONE = "phone_number"
        const val FIELD_EMAIL = "email"
        const val FIELD_GENDER = "gender"
        const val FIELD_BIRTH = "year_of_birth"
        const val FIELD_COUNTRY = "country"
        const val FIELD_EDUCATION = "level_of_education"
        const val FIELD_BIO = "bio"
    }
}
