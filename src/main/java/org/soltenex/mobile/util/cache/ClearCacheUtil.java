/*
 * Measures and empties the app's internal and external cache directories. getCacheSize adds
 * getFolderSize for both directories and turns the byte total into text with formatSize.
 * clearAllCache runs deleteContent on both, which removes the contents depth first but keeps the
 * two roots. The single instance holds no state, so calls can come in any order.
 */
package org.soltenex.mobile.util.cache;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * The size of the app's caches (internal and external cache directories) as text, and clearing
 * them.
 */
public class ClearCacheUtil {

    /**
     * The field is volatile so the double-checked lock in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile ClearCacheUtil instance;

    private ClearCacheUtil() {
    }

    public static ClearCacheUtil getInstance() {
        if (instance == null) {
            synchronized (ClearCacheUtil.class) {
                if (instance == null) {
                    instance = new ClearCacheUtil();
                }
            }
        }
        return instance;
    }

    /**
     * The total size of the caches, e.g. "0B", "12.50KB", "3.20MB".
     */
    public String getCacheSize(Context context) {
        // A null context measures nothing and yields "0B".
        long size = 0;
        if (context != null) {
            size += getFolderSize(context.getCacheDir());
            // getExternalCacheDir can return null when shared storage is unavailable, and
            // getFolderSize then counts 0 for it.
            size += getFolderSize(context.getExternalCacheDir());
        }
        return formatSize(size);
    }

    /**
     * Deletes everything inside the caches; the directories themselves stay.
     */
    public void clearAllCache(Context context) {
        if (context != null) {
            deleteContent(context.getCacheDir());
            deleteContent(context.getExternalCacheDir());
        }
    }

    private long getFolderSize(File file) {
        // A null or missing path counts 0, a file counts its length, and a directory adds up its
        // children recursively.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for an unreadable directory, which then counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private void deleteContent(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // A directory is emptied first because File.delete does not remove a directory
                // that still has entries.
                if (child.isDirectory()) {
                    deleteContent(child);
                }
                child.delete();
            }
        }
    }

    static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        // For example, 12800 bytes is 12.5 KB and prints as "12.50KB". Locale.US keeps the decimal
        // separator a dot.
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        return String.format(Locale.US, "%.2fGB", mb / 1024.0);
    }
}
