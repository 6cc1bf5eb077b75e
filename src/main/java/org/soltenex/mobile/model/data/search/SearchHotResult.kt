/*
 * Holds a nullable list of strings, so readers must handle null results.
 */
package org.soltenex.mobile.model.data.search

data class SearchHotResult (
        var results: List<String>?
)
