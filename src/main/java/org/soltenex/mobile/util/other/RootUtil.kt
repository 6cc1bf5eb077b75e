package org.soltenex.mobile.util.other

import android.os.Build
import java.io.File

/**
 * Tells whether the device is rooted: a build signed with test keys, or an su binary or the
 * Superuser app in one of the places rooting tools put them.
 */
object RootUtil {

    private val SU_PATHS = arrayOf(
        "/system/app/Superuser.apk",
        "/sbin/su",
        "/system/bin/su",
        "/system/xbin/su",
        "/data/local/xbin/su",
        "/data/local/bin/su",
        "/system/sd/xbin/su",
        "/system/bin/failsafe/su",
        "/data/local/su",
        "/su/bin/su"
    )

    val isDeviceRooted: Boolean
        get() = isTestKeysBuild() || hasSuFile()

    private fun isTestKeysBuild(): Boolean {
        val tags = Build.TAGS
        return tags != null && tags.contains("test-keys")
    }

    private fun hasSuFile(): Boolean {
        return SU_PATHS.any { File(it).exists() }
    }
}
