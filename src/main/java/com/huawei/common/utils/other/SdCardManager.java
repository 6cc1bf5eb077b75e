/*
 * Reports external storage state through Environment and StatFs. checkSDCardMount and isExistSd
 * both accept only MEDIA_MOUNTED. checkSDCardAvailableSize requires more than 20 MB free at the
 * external storage root. PHOTO_DIR is the DCIM/Camera folder under that root.
 */
package com.huawei.common.utils.other;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * sd卡管理器
 */
public class SdCardManager {

    /**
     * 照片文件
     */
    public static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()
            + "/DCIM/Camera");

    /**
     * 检查SD卡是否连接且是否可读可写
     *
     * @return 是否可以用
     */
    public static boolean checkSDCardMount() {
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // 可以读取和写入的媒体
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // 只读的媒体
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // 其他状态，不可用
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        // Read-only media sets available but not writeable, so the result is still false.
        return mExternalStorageAvailable && mExternalStorageWriteable;
    }

    /**
     * 计算SD卡的剩余空间
     *
     * @return 是否可用
     */
    @SuppressWarnings("deprecation")
    public static boolean checkSDCardAvailableSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Both values are held as long before multiplying, so large volumes do not overflow int.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Bytes are divided twice by 1024 and truncated to whole megabytes. For example, 5,000
        // blocks of 4,096 bytes is 20,480,000 bytes, which is 19.53 MB, truncated to 19, so the
        // check returns false.
        long availableSize = availableBlocks * blockSize / 1024 / 1024;
        // The comparison is strict, so exactly 20 MB returns false.
        if (availableSize > 20) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isExistSd() {
        String sdStatus = Environment.getExternalStorageState();
        // Read-only media also returns false here.
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        return true;
    }
}
