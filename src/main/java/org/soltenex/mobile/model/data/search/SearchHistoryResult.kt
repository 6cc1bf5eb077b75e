/*
 * Pairs a success string with a plain list of string entries.
 */
package org.soltenex.mobile.model.data.search

class SearchHistoryResult(val success: String, val data: List<String>)
