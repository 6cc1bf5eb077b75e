/*
 * Small helpers for JSON serialization, request bodies, MIME lookup, list iteration and copying a
 * content Uri into a file.
 */
@file:JvmName("KtxKt")

package com.huawei.common.utils

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.Type

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

fun Any.toJsonString(): String {
    return Gson().toJson(this)
}

fun JSONObject.toRequestBody(): RequestBody {
    return this.toString().toRequestBody("application/json".toMediaTypeOrNull())
}

fun String.getMimeType(): String? {
    // Gives null when no extension or no known MIME type is found.
    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(this))
}

/**
 * The anonymous TypeToken subclass keeps the full generic type, such as List<String>, for Gson to
 * deserialize.
 */
inline fun <reified T> gsonType(): Type = object : TypeToken<T>() {}.type

fun String?.ifEmptyOrNull(default: String): String {
    return if (this.isNullOrEmpty()) default else this
}



inline fun <T> Iterable<T>.forEachIndexedBreak(action: (index: Int, T) -> Boolean) {
    var index:Int = 0
    // Stops iterating as soon as action returns true, and indices start at 0.
    loop@for (item in this) if (action(index++, item)) break

}

/**
 * 适配android 10
 */
@Throws(IOException::class)
fun Uri.adapterAndroid10File(context: Context, outFilePath: String): File {

    val descriptor = context.contentResolver.openFileDescriptor(
            this,
            "r"
    )
    // Copies the Uri's content into outFilePath, overwriting any existing file, and closes the
    // descriptor and both streams.
    descriptor.use {
        FileInputStream(descriptor?.fileDescriptor).use { fileInputStream ->
            FileOutputStream(File(outFilePath)).use { fileOutputStream ->
                fileInputStream.copyTo(fileOutputStream)
            }
        }
    }
    return File(outFilePath)
}


fun <T> List<T>.safeSubList(count: Int): List<T> {
    // count must not be negative. A count above size, such as 5 for 3 items, returns the list
    // itself.
    return if (count <= this.size) subList(0, count) else this
}
