/*
 * Holds search keys and preset values in a companion object, so callers read them without making
 * an instance.
 */
package org.soltenex.mobile.model.data.search

class SearchConstant {
    companion object {
        /**
         * An array cannot be const, so this stays a plain val, unlike the other constants.
         */
        val VALUE_SORT_TYPES = arrayOf("default", "-enrolled_students,-start", "-start,-enrolled_students")
        /**
         * Each exclude value is one comma-separated string of types, not a list.
         */
        const val VALUE_EXCLUDE_FOR_COURSE = "EXAM,LIVE,PLAYBACK"
        const val VALUE_EXCLUDE_LIVE = "LIVE,PLAYBACK"
        const val VALUE_EXCLUDE_FORE_LIVE = "Program,EXAM,MOOC,MICRO,SPOC"
        const val VALUE_PAID = "paid"


        const val KEY_APP_SELECTED_FACETS = "app_selected_facets"
        const val KEY_PAGE = "page"
        const val KEY_DOMAIN = "domain"
        const val KEY_LEVEL_TYPE = "level_type"
        const val KEY_LAN = "lan"
        const val KEY_PRICE = "price"
        const val KEY_EXCLUDE = "exclude"
        const val KEY_MOBILE_AVAILABLE = "mobile_available"
        const val KEY_Q = "q"
        const val KEY_ORDER = "ordering"
        const val KEY_CERTIFICATE_ONLY = "certificate_flag"
    }
}
