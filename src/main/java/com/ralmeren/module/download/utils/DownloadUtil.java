package com.ralmeren.module.download.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.common.utils.EmptyHelper;
import com.huawei.common.utils.other.MD5Utils;
import com.ralmeren.base.BaseApplication;
import com.huawei.common.library.db.entity.DownloadItem;
import com.ralmeren.module.download.manager.BaseDownloader;
import com.ralmeren.module.download.manager.M3u8Downloader;
import com.ralmeren.module.download.manager.PdfDownloader;
import com.ralmeren.module.download.manager.SingleDownloader;
import com.iheartradio.m3u8.Encoding;
import com.iheartradio.m3u8.Format;
import com.iheartradio.m3u8.ParseException;
import com.iheartradio.m3u8.PlaylistException;
import com.iheartradio.m3u8.PlaylistParser;
import com.iheartradio.m3u8.PlaylistWriter;
import com.iheartradio.m3u8.data.EncryptionData;
import com.iheartradio.m3u8.data.MediaPlaylist;
import com.iheartradio.m3u8.data.Playlist;
import com.iheartradio.m3u8.data.TrackData;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DownloadUtil {

    public static void generalLocalM3u8(String rootPath, String keyDirPath, Playlist playlist) throws IOException, ParseException, PlaylistException {
        if (playlist != null) {
            TrackData trackData;
            List<TrackData> tracks = playlist.getMediaPlaylist().getTracks();
            int size = tracks.size();
            List<TrackData> localTrackList = new ArrayList<>();
            // Creates root/ts when absent, so the directory exists even before any segment
            // arrives.
            String tsPath = checkLocalTsPath(rootPath);
            for (int i = 0; i < size; i++) {
                trackData = tracks.get(i);
                EncryptionData oldEncryptionData = trackData.getEncryptionData();
                EncryptionData localEncryptionData = null;
                // A track without a key URI gets null encryption data, so its local entry carries
                // no key information.
                if (oldEncryptionData != null && oldEncryptionData.getUri() != null) {
                    // This is the same query-stripped last segment that generEncryptTask saves the
                    // key under. Changing one without the other leaves the local key URI pointing
                    // at a missing file.
                    String[] split = oldEncryptionData.getUri().split("/");
                    String keyFileName = split[split.length - 1];
                    if (keyFileName.contains("?")) {
                        keyFileName = keyFileName.substring(0, keyFileName.indexOf("?"));
                    }
                    localEncryptionData = new EncryptionData.Builder()
                            .withMethod(oldEncryptionData.getMethod())
                            .withUri(generaLocalKeyPath(keyDirPath, keyFileName))
                            .withInitializationVector(oldEncryptionData.getInitializationVector())
                            .withKeyFormat(oldEncryptionData.getKeyFormat())
                            .withKeyFormatVersions(oldEncryptionData.getKeyFormatVersions())
                            .build();
                }
                // i must equal the index passed to getTsTask for this track, because both derive
                // the file name media_i.ts from it.
                TrackData localTrackData = new TrackData.Builder().withTrackInfo(trackData.getTrackInfo())
                        .withUri(generalLocalTsPath(tsPath, "media_" + i + ".ts"))
                        .withDiscontinuity(trackData.hasDiscontinuity())
                        .withEncryptionData(localEncryptionData)
                        .withProgramDateTime(trackData.getProgramDateTime())
                        .build();

                localTrackList.add(localTrackData);
            }
            MediaPlaylist originMediaPlaylist = playlist.getMediaPlaylist();
            // Playlist-level attributes are copied unchanged; only the track list is replaced.
            MediaPlaylist mediaPlaylist = new MediaPlaylist.Builder().withMediaSequenceNumber(originMediaPlaylist.getMediaSequenceNumber())
                    .withTargetDuration(originMediaPlaylist.getTargetDuration())
                    .withUnknownTags(originMediaPlaylist.getUnknownTags())
                    .withIsIframesOnly(originMediaPlaylist.isIframesOnly())
                    .withIsOngoing(originMediaPlaylist.isOngoing())
                    .withPlaylistType(originMediaPlaylist.getPlaylistType())
                    .withStartData(originMediaPlaylist.getStartData())
                    .withTracks(localTrackList)
                    .build();

            Playlist localPlaylist = new Playlist.Builder().withCompatibilityVersion(playlist.getCompatibilityVersion())
                    .withMediaPlaylist(mediaPlaylist)
                    .withExtended(playlist.isExtended()).build();

            // An existing list.m3u8 is overwritten, and try-with-resources closes the stream even
            // if writing throws.
            try (OutputStream outputStream = new FileOutputStream(new File(generalLocalSdcardPath(rootPath)))) {
                PlaylistWriter writer = new PlaylistWriter(outputStream, Format.EXT_M3U, Encoding.UTF_8);
                writer.write(localPlaylist);
                Log.i("tiaoshi", "[generalLocalM3u8]--write local m3u8 file success");
            }
        }
    }

    /**
     * 生成本地key文件的file://路径
     */
    private static String generaLocalKeyPath(String keyDirPath, String keyFileName) {
        return "file://" + keyDirPath.concat(File.separator).concat(keyFileName);
    }

    private static String generalLocalSdcardPath(String rootPath) {
        return rootPath.concat(File.separator).concat("list.m3u8");
    }


    private static String generalLocalTsPath(String tsPath, String fileName) {
        return "file://" + tsPath + File.separator + fileName;
    }


    /**
     * Creates the directory if missing and returns its absolute path, so callers that only want to
     * inspect it still create it.
     */
    private static String checkLocalTsPath(String rootPath) {
        File tsFile = new File(rootPath.concat(File.separator).concat("ts"));
        if (!tsFile.exists()) {
            tsFile.mkdirs();
        }
        return tsFile.getAbsolutePath();
    }

    /**
     * Builds the task that saves the key file into dirKeyPath under the URI's last path segment
     * with any query removed, sending the cookie and the resource address as Referer. A relative
     * key URI is first resolved against absUrl. If the dispatcher already holds an equal task,
     * that instance is returned instead of the new one.
     */
    public static DownloadTask generEncryptTask(String keyUri, String absUrl, String dirKeyPath, String cookie, String resourceAddr) {
        //暗文的路径
        if (isNotStartWithHttp(keyUri)) {
            keyUri = appendToAbsUrl(absUrl, keyUri);
            Log.i("tiaoshi", "[downloadIfHasEncrytion]after append key url :" + keyUri);
        }
        String[] split = keyUri.split("/");
        String keyFile = split[split.length - 1];

        if (EmptyHelper.isNotEmpty(keyFile)) {
            if (keyFile.contains("?")) {
                keyFile = keyFile.substring(0, keyFile.indexOf("?"));
            }
        }

        DownloadTask.Builder builder = new DownloadTask.Builder(keyUri, dirKeyPath, keyFile);
        builder.addHeader("Cookie", cookie);
        builder.addHeader("Referer", resourceAddr);
        DownloadTask task = builder.build();

        DownloadTask sameTask = OkDownload.with().downloadDispatcher().findSameTask(task);
        if (sameTask != null) {
            task = sameTask;
        }
        return task;
    }

    private static boolean isNotStartWithHttp(String uri) {
        return !uri.startsWith("http://") && !uri.startsWith("https://");
    }

    public static String appendToAbsUrl(String absUrl, String uri) {
        if (uri.startsWith("/")) {
            int schemeIndex = absUrl.indexOf("://");
            int hostEnd = schemeIndex == -1 ? -1 : absUrl.indexOf('/', schemeIndex + 3);
            if (hostEnd != -1) {
                return absUrl.substring(0, hostEnd).concat(uri);
            }
        }
        return absUrl.concat(uri);
    }

    public static String getAbsUrlHeader(String url) {
        int lastSlashIndex = url.lastIndexOf('/');
        if (lastSlashIndex != -1) {
            url = url.substring(0, lastSlashIndex + 1);
        }
        return url;
    }

    public static DownloadTask getTsTask(TrackData trackData, String absUrl, String filePath, int index) {
        String url;
        //此处判断返回的ts文件路径是不是有http开头，没有的话拼接
        if (isNotStartWithHttp(trackData.getUri())) {
            url = appendToAbsUrl(absUrl, trackData.getUri());
        } else {
            url = trackData.getUri();
        }
        DownloadTask task = new DownloadTask.Builder(url, filePath, "media_" + index + ".ts")
                .setMinIntervalMillisCallbackProcess(1 * 1000)
                .build();
        DownloadTask sameTask = OkDownload.with().downloadDispatcher().findSameTask(task);
        if (sameTask != null) {
            task = sameTask;
        }
        return task;
    }

    /**
     * Only URLs ending in .mp3 get encrypted.mp3; every other URL, including null or empty, gets
     * encrypted.mp4.
     */
    public static DownloadTask getSingleTask(String url, String filePath) {
        String fileName;
        if (EmptyHelper.isNotEmpty(url) && url.endsWith(".mp3")) {
            fileName = "encrypted.mp3";
        } else {
            fileName = "encrypted.mp4";
        }
        DownloadTask task = new DownloadTask.Builder(url, filePath, fileName)
                .setMinIntervalMillisCallbackProcess(500)
                .build();
        DownloadTask sameTask = OkDownload.with().downloadDispatcher().findSameTask(task);
        if (sameTask != null) {
            task = sameTask;
        }
        return task;
    }


    /**
     * Always saves as raw.pdf in filePath and reports progress at most every 500 ms.
     */
    public static DownloadTask getPdfTask(String url, String filePath) {
        DownloadTask task = new DownloadTask.Builder(url, filePath, "raw.pdf")
                .setMinIntervalMillisCallbackProcess(500)
                .build();
        DownloadTask sameTask = OkDownload.with().downloadDispatcher().findSameTask(task);
        if (sameTask != null) {
            task = sameTask;
        }
        return task;
    }

    public static void deleteDir(String dirPath) {
        deleteDirWihtFile(new File(dirPath));
    }

    /**
     * Deletes children depth first, so each directory is already empty when delete is called on
     * it; File.delete does not remove a non-empty directory. Missing paths and plain files are
     * ignored.
     */
    private static void deleteDirWihtFile(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    deleteDirWihtFile(file); // 递归的方式删除文件夹
                }
            }
            dir.delete();// 删除目录本身
        }
    }

    /**
     * This is a suffix test only, so a URL with a query after .m3u8 is not treated as HLS.
     */
    public static boolean isM3u8(String url) {
        boolean isM3u8 = false;
        if (EmptyHelper.isNotEmpty(url) && url.endsWith(".m3u8")) {
            isM3u8 = true;
        }
        return isM3u8;
    }

    private static boolean isSingleFile(String url) {
        boolean isSingleFile = false;
        if (EmptyHelper.isNotEmpty(url) && (url.endsWith(".mp4") || url.endsWith(".mp3"))) {
            isSingleFile = true;
        }
        return isSingleFile;
    }

    /**
     * Uses the app-specific external .download directory. When that is unavailable it falls back
     * to .ralmeRen/.download on shared external storage, and it creates the directory when
     * missing.
     */
    private static String getLocalRootCacheDir(Context context) {
        File appCacheDir = context.getExternalFilesDir(File.separator + ".download");
        if (appCacheDir == null) {// 外部文件目录不可用时，使用硬编码路径
            appCacheDir = new File(Environment.getExternalStorageDirectory()
                    + File.separator + ".ralmeRen" + File.separator + ".download" + File.separator);
        }
        if (!appCacheDir.exists()) {
            appCacheDir.mkdirs();
        }
        return appCacheDir.getAbsolutePath();
    }

    /**
     * Returns and creates <root>/<32-char MD5 hex of url>, so the same URL always maps to the same
     * directory.
     */
    public static String getCacheDir(String url) {
        String filePath = null;
        String localRootCacheDir = DownloadUtil.getLocalRootCacheDir(BaseApplication.getApplication());
        filePath = localRootCacheDir + File.separator + DownloadUtil.md5(url);

        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return filePath;
    }

    private static String getInternalRootCacheDir() {
        File appInternalFilesDir = BaseApplication.getApplication().getFilesDir();
        if (!appInternalFilesDir.exists()) {
            appInternalFilesDir.mkdirs();
        }
        return appInternalFilesDir.getAbsolutePath();
    }

    /**
     * Unlike getCacheDir, this lives under internal app storage in download/, and the folder name
     * comes from MD5Utils.
     */
    public static String getInternalCacheDirWithFileName(String filename) {
        String filePath = getInternalRootCacheDir() + File.separator + "download" + File.separator + MD5Utils.md5(filename);
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return filePath;
    }

    /**
     * Computes the same path as getCacheDir without creating it, though the root itself still gets
     * created. It checks only that the directory exists, not that it holds a finished download.
     */
    public static boolean isCacheDirExit(String url) {
        String localRootCacheDir = DownloadUtil.getLocalRootCacheDir(BaseApplication.getApplication());
        String filePath = localRootCacheDir + File.separator + DownloadUtil.md5(url);
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Hashes tag + p + url with MD5 and folds the hex with String.hashCode. The id is stable for
     * each pair, but it can be negative and, being 32 bits, can collide.
     */
    public static int generateId(final String tag, final String url) {
        return md5(formatString("%sp%s", tag, url)).hashCode();
    }

    /**
     * Locale.ENGLISH keeps digits and separators ASCII whatever the device locale.
     */
    public static String formatString(final String msg, final Object... args) {
        return String.format(Locale.ENGLISH, msg, args);
    }

    /**
     * Returns 32 lowercase hex characters. b & 0xFF turns the signed byte into 0–255, and values
     * below 0x10 get a leading zero, so byte 10 becomes 0a rather than a.
     */
    private static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    public static String appendM3u8Path(String rootPath) {
        return rootPath.concat(File.separator).concat("list.m3u8");
    }

    /**
     * True only when list.m3u8 parses and the ts directory holds exactly as many entries as the
     * playlist has tracks; entry names and sizes are not checked. Read or parse failures are
     * printed and give false.
     */
    public static boolean checkLocalM3u8Exit(String rootPath) {
        File file = new File(appendM3u8Path(rootPath));
        if (!file.exists()) {
            return false;
        }
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            List<TrackData> tracks = new PlaylistParser(inputStream, Format.EXT_M3U, Encoding.UTF_8).parse().getMediaPlaylist().getTracks();
            // checkLocalTsPath creates the ts directory when missing, so this check normally
            // passes, and a fresh empty directory matches only a playlist with no tracks.
            File tsFile = new File(DownloadUtil.checkLocalTsPath(rootPath));
            if (!tsFile.exists() || !tsFile.isDirectory()) {
                return false;
            }
            File[] tsFiles = tsFile.listFiles();
            int length = tsFiles == null ? 0 : tsFiles.length;
            if (length == tracks.size()) {
                return true;
            }
        } catch (IOException | ParseException | PlaylistException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    /**
     * The URL suffix wins over resource type: .m3u8 gives M3u8Downloader and .mp4 or .mp3 gives
     * SingleDownloader. Only after both tests fail does a resource type of pdf give PdfDownloader,
     * and anything else returns null.
     */
    public static BaseDownloader getDownloaderByType(DownloadItem wrapper) {
        String url = wrapper.getUrl();
        BaseDownloader baseDownloader = null;
        if (DownloadUtil.isM3u8(url)) {
            baseDownloader = new M3u8Downloader(wrapper);
        } else if (DownloadUtil.isSingleFile(url)) {
            baseDownloader = new SingleDownloader(wrapper);
        } else if (TextUtils.equals(wrapper.getResourceType(), "pdf")) {
            baseDownloader = new PdfDownloader(wrapper);
        }
        return baseDownloader;
    }
}
