/*
 * Builds the server-side PDF viewer URL for a course block and tells local encrypted PDF paths
 * apart from such viewer URLs.
 */
package com.ralmeren.mcourse.utils

import com.ralmeren.constants.Config
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

object PdfUtils {

    private fun encode(str: String): String {
        return try {
            // A failed encoding yields an empty string, so the URL carries an empty id instead of
            // the call throwing.
            URLEncoder.encode(String(str.toByteArray(), StandardCharsets.UTF_8), "UTF-8")
        } catch (ignore: Exception) {
            ""
        }
    }

    fun getPdfLoadUrl(pdfUrl: String?, courseId: String?, resourceId: String?): String {
        val apiHostURL = Config.getInstance().apiHostURL
        val encodeCourseId = encode(courseId ?: "")
        val encodeBlockId = encode(resourceId ?: "")
        // Only the course and block ids are URL-encoded; pdfUrl is placed after file= unencoded.
        return "$apiHostURL/pdfviewer/?d=1&block_id=$encodeBlockId&edxnotes_enable=False&course_id=$encodeCourseId&file=$pdfUrl"
    }

    fun isLocalPdfUrl(pdfUrl: String?): Boolean {
        return pdfUrl?.let {
            val isContain = it.contains("file=")
            // The regex must match the whole string, e.g. "/x/storage/a/encrypted.pdf" passes,
            // while any viewer URL containing "file=" is rejected.
            val matches = Regex(".*/storage.*encrypted.pdf").matches(it)
            !isContain && matches
        } ?: false
    }
}
