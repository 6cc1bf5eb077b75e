/*
 * Watches the shared external image store while its lifecycle owner is resumed. When a newly added
 * image looks like a screenshot, it stamps the image with the current user name as a text
 * watermark and overwrites the file. The lifecycle callbacks drive it: onResume registers the
 * content observer, onPause unregisters it, and onDestroy cancels the coroutine scope. Each change
 * notification under the images URI launches a coroutine. That coroutine queries the newest row on
 * the IO dispatcher and checks the row's age, its name and that it was not already handled. It
 * then decodes the image, draws on it and re-encodes it as JPEG. lastPath is the state these
 * coroutines share.
 */
package com.huawei.common.utils.other

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.provider.MediaStore
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.utils.WaterMarkUtils
import com.huawei.common.utils.ktx.launchWithoutError
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

/**
 * 监听截屏并为截图添加水印
 */
class ScreenShotListener(ctx: Context) : DefaultLifecycleObserver, CoroutineScope {

    /**
     * SupervisorJob keeps one failed watermark job from cancelling the scope and its other jobs.
     * The main dispatcher only starts them, because addWaterMark moves its work to IO.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main.immediate

    private val resolver: ContentResolver = ctx.contentResolver
    private val contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

    /**
     * 执行注册
     */
    override fun onResume(owner: LifecycleOwner) {
        // notifyForDescendants is true, so changes to single image item URIs under the collection
        // also reach the observer.
        resolver.registerContentObserver(contentUri, true, observer)
    }

    /**
     * 执行反注册
     */
    override fun onPause(owner: LifecycleOwner) {
        // Pairs with onResume, so screenshots are only processed while the owner is resumed.
        resolver.unregisterContentObserver(observer)
    }

    /**
     * 主动销毁
     */
    override fun onDestroy(owner: LifecycleOwner) {
        // Cancels the scope's job, so coroutines launched from the observer are stopped and later
        // launches do not run.
        cancel()
    }

    /**
     * 需要过滤的关键字
     */
    private val keys = arrayOf("screenshot", "screen capture", "截屏", "截图")
    /**
     * Path of the last image claimed for watermarking, compared in isPathValid so repeated
     * notifications for one screenshot stamp it only once.
     */
    private var lastPath: String? = null// 最近路径字符串
    /**
     * DATA gives the file path, and DATE_ADDED is in seconds since the epoch.
     */
    private val projection = arrayOf(MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED)
    /**
     * Newest first, so moveToFirst reads the most recently added image when the URI is the whole
     * collection.
     */
    private val order = MediaStore.Images.Media.DATE_ADDED + " DESC"

    /**
     * Content Observer
     */
    private val observer: ContentObserver = object : ContentObserver(null) {

        // The observer was built with a null handler, so onChange may run on a binder thread. The
        // work is handed to the scope instead of being done here.
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            uri?.let {
                // A case-insensitive prefix check keeps only the image collection URI and its item
                // URIs.
                if (it.toString().startsWith(contentUri.toString(), true)) {
                    // Each matching notification starts its own coroutine, so several can overlap.
                    // claimPath decides which one proceeds for a given path.
                    launchWithoutError { addWaterMark(it) }
                }
            }
            super.onChange(selfChange, uri)
        }
    }

    /**
     * 添加水印代码
     */
    private suspend fun addWaterMark(uri: Uri) = withContext(Dispatchers.IO) {
        // An item URI yields that single row, and the collection URI yields all images, newest
        // first.
        val cursor = resolver.query(uri, projection, null, null, order)
        cursor?.use {
            if (it.moveToFirst()) {
                // 获取指定列的第一行
                val path = getImageData(cursor)
                // DATE_ADDED 单位为秒，需要乘以 1000 转为毫秒
                val dateAdded = getImageAddedDate(cursor) * 1000L
                val now = System.currentTimeMillis()
                cursor.close()
                // Example: DATE_ADDED 100 s becomes 100000 ms. A time of 108000 ms is 8000 ms
                // apart, which is within 10000, so it passes. A time of 111000 ms fails.
                if (isTimeValid(now, dateAdded) && claimPath(path)) {
                    lastPath = path
                    val photoFile = File(path)
                    val bitmap = photoFile.inputStream().use { input -> BitmapFactory.decodeStream(input) }
                    // If the file does not decode or has zero size, nothing is written, but
                    // lastPath already holds the path.
                    if (bitmap == null || bitmap.width == 0 || bitmap.height == 0) return@withContext
                    // Canvas needs a mutable bitmap, so the drawing is done on a mutable copy of
                    // the decoded one.
                    val canvasBitmap = bitmap.copy(bitmap.config, true)
                    val canvas = Canvas(canvasBitmap)
                    WaterMarkUtils.drawTextToBitmap(
                        canvas,
                        canvasBitmap.width,
                        canvasBitmap.height,
                        CAppProxy.environment.userName
                    )
                    // Opening the stream truncates the original file, and the stamped image
                    // replaces it in place as JPEG at quality 100.
                    val bos = BufferedOutputStream(FileOutputStream(photoFile))
                    try {
                        canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                        if (!canvasBitmap.isRecycled) {
                            canvasBitmap.recycle()
                        }
                    } finally {
                        bos.close()
                    }
                }
            }
        }
    }

    /**
     * 判断图片是否是截屏
     */
    private fun isPathValid(path: String): Boolean = lastPath != path && keys.any { path.contains(it, true) }

    /**
     * Synchronized so that two IO coroutines handling the same path cannot both pass the check
     * before either one records it.
     */
    @Synchronized
    private fun claimPath(path: String): Boolean {
        if (!isPathValid(path)) return false
        lastPath = path
        return true
    }

    /**
     * 判断截屏时间是否在10秒内
     */
    private fun isTimeValid(current: Long, create: Long): Boolean =
        abs(current - create) <= TimeUnit.SECONDS.toMillis(10)

    /**
     * getColumnIndex returns -1 for an absent column. Both columns read here are in the
     * projection.
     */
    private fun getImageData(cursor: Cursor): String = cursor.getString(
        cursor.getColumnIndex(MediaStore.Images.Media.DATA))

    private fun getImageAddedDate(cursor: Cursor): Long = cursor.getLong(
        cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED))
}
