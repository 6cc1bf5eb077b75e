package com.huawei.common.utils.image;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 文件的对外 Uri（相机拍照输出等）
 */
public class FileProviderUtils {
    private FileProviderUtils() {
    }

    /**
     * @param appId the application id; the provider's authority is appId + ".fileprovider"
     * @return a content Uri from the app's FileProvider on Android 7 and later, a file Uri before
     */
    public static Uri getUriFromFile(Context context, File file, String appId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, appId + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
