/*
 * File helpers for reading asset text, measuring a file or directory tree in B/KB/MB/GB, deleting
 * a tree with exclusions, copying streams, and inserting a bitmap into the media gallery. Also
 * snapshots a view through its drawing cache. The size path runs `getFileOrFilesSize`, then the
 * recursive `getFileSizes` or `getFileSize`, then `formatFileSize` for unit conversion and
 * two-decimal rounding.
 */
package com.ralmeren.utils.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import okio.BufferedSink;
import okio.Okio;

public class FileUtils {

    /**
     * Unit selectors for `getFileOrFilesSize`. Any other value makes `formatFileSize` return 0.
     */
    private static final int  SIZETYPE_B  = 1;
    public static final int SIZETYPE_KB = 2;
    private static final int  SIZETYPE_MB = 3;
    private static final int  SIZETYPE_GB = 4;

    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;


    public static String loadTextFileFromAssets(Context context, String filePath) throws IOException {

        // A null context yields null without opening anything. Otherwise an absent asset throws
        // `IOException`.
        if (context == null) {
            return null;
        }
        InputStream inputStream = context.getAssets().open(filePath);
        return getStringFromInputStream(inputStream);
    }


    private static String getStringFromInputStream(InputStream inputStream) throws IOException {
        String content;
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            int read;
            // Reads until -1. `toString()` decodes the bytes with the platform default charset.
            while ((read = inputStream.read(buffer)) >= 0) {
                outputStream.write(buffer, 0, read);
            }
            content = outputStream.toString();
        } finally {
            // The input stream is closed here even when reading fails, so callers must not reuse
            // it.
            inputStream.close();
        }
        return content;
    }

    public static float getFileOrFilesSize(String filePath, int sizeType) {
        File                file = new File(filePath);
        long                blockSize = 0;
        try {
            if (file.isDirectory()) {
                blockSize = getFileSizes(file);
            } else {
                blockSize = getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        return formatFileSize(blockSize, sizeType);
    }

    private static long getFileSize(File file) throws Exception {
        long size = 0;
        if (file.exists()) {
            // The size is taken from the file length reported by the file system.
            size = file.length();
        } else {
            // A missing file is created empty as a side effect and counted as 0 bytes.
            file.createNewFile();
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }

    private static long getFileSizes(File f) throws Exception {
        long size = 0;
        File flist[] = f.listFiles();
        // `listFiles` returns null for unreadable directories, which then add nothing to the
        // total.
        if (flist != null) {
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSizes(flist[i]);
                } else {
                    size = size + getFileSize(flist[i]);
                }
            }
        }
        return size;
    }

    private static float formatFileSize(long fileS, int sizeType) {
        // Fixed '.' separator so Float.valueOf can parse the formatted text in any locale
        DecimalFormat df          = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
        // Result after rounding to two decimals, e.g. 1536 bytes in KB is 1.5. 512 bytes in KB
        // formats as `.50`, which still parses to 0.5. An unknown `sizeType` leaves 0.
        float         fileSizeDou = 0;
        switch (sizeType) {
        case SIZETYPE_B:
            fileSizeDou = Float.valueOf(df.format((float) fileS));
            break;
        case SIZETYPE_KB:
            fileSizeDou = Float.valueOf(df.format((float) fileS / 1024));
            break;
        case SIZETYPE_MB:
            fileSizeDou = Float.valueOf(df.format((float) fileS / 1048576));
            break;
        case SIZETYPE_GB:
            fileSizeDou = Float.valueOf(df.format((float) fileS / 1073741824));
            break;
        }
        return fileSizeDou;
    }

    public static File getExternalAppDir(Context context) {
        File externalFilesDir = context.getExternalFilesDir(null);
        // The parent of the app-specific external files directory. Null when external storage is
        // unavailable.
        return externalFilesDir != null ? externalFilesDir.getParentFile() : null;
    }

    public static void deleteRecursive(File file, List<String> exclude) {
        // Exclusion matches the bare file name at any depth and protects that entry's whole
        // subtree.
        if (exclude.contains(file.getName())) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                // Children go first because `File.delete` fails on a non-empty directory. A
                // directory that still holds an excluded entry therefore stays, with no error
                // reported.
                for (File child : files) {
                    deleteRecursive(child, exclude);
                }
            }
        }
        file.delete();
    }


    public static int getRawFile(Context context, String key) {
        String packageName = context.getPackageName();
        // Returns 0 when no raw resource with that name exists.
        return context.getResources().getIdentifier(key, "raw", packageName);
    }

    /**
     * Neither stream is closed here. The flush pushes Okio's buffered bytes into `output` before
     * returning.
     */
    public static void copy(InputStream input, OutputStream output) throws IOException {
        BufferedSink sink = Okio.buffer(Okio.sink(output));
        sink.writeAll(Okio.source(input));
        sink.flush();
    }



    public static boolean saveImageToGallery(Context context, Bitmap bmp) {

        // The file name comes from the current milliseconds, so two saves in the same millisecond
        // share a name.
        String fileName      = System.currentTimeMillis() + ".jpg";
        try {
            String mSaveImageUrl = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    bmp, fileName, null);
            // A null url from a failed insert makes Uri.parse throw, which is reported as failure
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(mSaveImageUrl)));
            return true;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies what the view currently draws into a new bitmap. Its caching flags and cache
     * background colour are changed only temporarily and restored on both return paths.
     */
    public static Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);

        boolean          willNotCache      = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);
        int              color             = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);

        // A cache built with a background colour is dropped so the rebuild uses the transparent
        // background just set.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        // No cache could be built, so settings are restored and null is returned.
        if (cacheBitmap == null) {
            v.setWillNotCacheDrawing(willNotCache);
            v.setDrawingCacheBackgroundColor(color);
            return null;
        }

        // The cache bitmap is destroyed on the next line, so a separate bitmap is created first.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }
}
