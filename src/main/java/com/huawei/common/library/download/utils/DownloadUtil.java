/*
 * Helpers for offline media download: they build and reuse OkDownload tasks for playlist segments,
 * key files, single media files and PDFs, pick a downloader by URL or resource type, and lay out a
 * per-key cache directory. A cache directory is the MD5 hex of a key under a root download folder;
 * HLS segments go into its ts subfolder as media_<n>.ts, and the rewritten playlist is written
 * beside them as list.m3u8. generalLocalM3u8 rewrites a remote playlist so that segment and key
 * URIs point at local files, and checkLocalM3u8Exit and getVideoPlayUrl later decide whether that
 * local copy replaces the remote URL.
 */
package com.huawei.common.library.download.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.common.base.proxy.CAppProxy;
import com.huawei.common.library.db.entity.DownloadItem;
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
import com.huawei.common.library.download.manager.BaseDownloader;
import com.huawei.common.library.download.manager.M3u8Downloader;
import com.huawei.common.library.download.manager.PdfDownloader;
import com.huawei.common.library.download.manager.SingleDownloader;
import com.huawei.common.utils.CommonUtils;
import com.huawei.common.utils.EmptyHelper;
import com.huawei.common.utils.other.MD5Utils;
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


    /**
     * 生成本地的list.m3u8文件
     */
    public static void generalLocalM3u8(String cacheDir, String keyFilePath, Playlist playlist) throws IOException, ParseException, PlaylistException {
        // A null playlist writes nothing; otherwise the playlist must hold a media playlist, since
        // its tracks are read at once.
        if (playlist == null) {
            return;
        }
        List<TrackData> list = playlist.getMediaPlaylist().getTracks();
        int size = list.size();
        List<TrackData> trackDataList = new ArrayList<>();
        String tsPath = checkLocalTsPath(cacheDir);
        for (int i = 0; i < size; i++) {
            TrackData trackData = list.get(i);
            // The index i gives the same media_<n>.ts name that getTsTask uses for its segment
            // number, so the rewritten playlist points at the files those tasks download.
            String localTsPath = generalLocalTsPath(tsPath, "media_" + i + ".ts");
            EncryptionData encryptionData = trackData.getEncryptionData();
            boolean hasDiscontinuity = trackData.hasDiscontinuity();
            EncryptionData newEncryptionData = null;
            if (encryptionData != null && encryptionData.getUri() != null) {
                String[] names = encryptionData.getUri().split("/");
                String keyName = names[names.length - 1];
                newEncryptionData = new EncryptionData.Builder().withMethod(encryptionData.getMethod())
                        .withUri(generaLocalKeyPath(keyFilePath, keyName))
                        .withInitializationVector(encryptionData.getInitializationVector())
                        .withKeyFormat(encryptionData.getKeyFormat())
                        .withKeyFormatVersions(encryptionData.getKeyFormatVersions()).build();
            }

            // Each track keeps its duration info, discontinuity flag and program date time, but
            // takes the local segment URI and the rewritten key data, which is null when the
            // source track had no key URI.
            TrackData localTrackData = new TrackData.Builder().withTrackInfo(trackData.getTrackInfo()).withUri(localTsPath).withDiscontinuity(hasDiscontinuity).withEncryptionData(newEncryptionData).withProgramDateTime(trackData.getProgramDateTime()).build();
            trackDataList.add(localTrackData);
        }

        MediaPlaylist sourceMediaPlaylist = playlist.getMediaPlaylist();
        // Playlist-level fields are copied from the source so the local file keeps the same
        // sequence number, target duration and type, and only the track URIs differ.
        MediaPlaylist mediaPlaylist = new MediaPlaylist.Builder().withMediaSequenceNumber(sourceMediaPlaylist.getMediaSequenceNumber())
                .withTargetDuration(sourceMediaPlaylist.getTargetDuration())
                .withUnknownTags(sourceMediaPlaylist.getUnknownTags())
                .withIsIframesOnly(sourceMediaPlaylist.isIframesOnly())
                .withIsOngoing(sourceMediaPlaylist.isOngoing())
                .withPlaylistType(sourceMediaPlaylist.getPlaylistType())
                .withStartData(sourceMediaPlaylist.getStartData())
                .withTracks(trackDataList).build();

        Playlist localPlaylist = new Playlist.Builder().withCompatibilityVersion(playlist.getCompatibilityVersion())
                .withMediaPlaylist(mediaPlaylist)
                .withExtended(playlist.isExtended()).build();


        // The playlist is written to cacheDir/list.m3u8, replacing any earlier copy.
        try (OutputStream fos = new FileOutputStream(new File(generalLocalSdcardPath(cacheDir)))) {
            new PlaylistWriter(fos, Format.EXT_M3U, Encoding.UTF_8).write(localPlaylist);
            Log.i("tiaoshi", "[generalLocalM3u8]--write local m3u8 file success");
        }
    }


    /**
     * 生成key file path
     */
    private static String generaLocalKeyPath(String keyFilePath, String keyName) {
        // Plain concatenation: keyFilePath must not already end with a separator, or the path gets
        // a doubled one.
        String path = keyFilePath.concat(File.separator).concat(keyName);
        return "file://" + path;
    }

    /**
     * 生成本地播放列表sdcard地址
     */
    private static String generalLocalSdcardPath(String cacheDir) {
        return cacheDir.concat(File.separator).concat("list.m3u8");
    }


    /**
     * 本地ts路径
     */
    private static String generalLocalTsPath(String tsPath, String name) {
        return "file://" + tsPath + File.separator + name;
    }

    /**
     * 检查下载本地ts路径
     */
    private static String checkLocalTsPath(String cacheDir) {
        // Creates cacheDir/ts when missing and returns its absolute path, so calling it always has
        // the side effect of making that folder.
        File file = new File(cacheDir.concat(File.separator).concat("ts"));
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }


    public static DownloadTask generEncryptTask(String trackUri, String headerPre, String downloadPath, String cookie, String referer) {
        String finalDowloadUrl = trackUri;
        // Relative key URIs are resolved against headerPre, the playlist's base URL.
        if (isNotStartWithHttp(trackUri)) {
            finalDowloadUrl = appendToAbsUrl(headerPre, finalDowloadUrl);
            Log.i("tiaoshi", "[downloadIfHasEncrytion]after append key url :" + finalDowloadUrl);
        }
        String[] names = finalDowloadUrl.split("/");
        String keyName = names[names.length - 1];
        String fileName = keyName;
        if (EmptyHelper.isNotEmpty(keyName) && keyName.contains("?")) {
            fileName = keyName.substring(0, keyName.indexOf("?"));
        }
        DownloadTask.Builder task = new DownloadTask.Builder(finalDowloadUrl, downloadPath, fileName);
        // A Cookie header is added only for a non-null cookie, while Referer is always added.
        if (cookie != null) task.addHeader("Cookie", cookie);
        task.addHeader("Referer", referer);
        DownloadTask mTask = task.build();
        // findSameTask returns a task already known to the dispatcher with the same URL, directory
        // and file name; that instance is returned instead of the new one, along with the tags it
        // already carries.
        DownloadTask oldTask = OkDownload.with().downloadDispatcher().findSameTask(mTask);
        if (oldTask != null) {
            mTask = oldTask;
        }
        return mTask;
    }

    private static boolean isNotStartWithHttp(String trackUri) {
        return !trackUri.startsWith("http://") && !trackUri.startsWith("https://");
    }

    public static String appendToAbsUrl(String headerPre, String trackUri) {
        if (trackUri.startsWith("/")) {
            int schemeIndex = headerPre.indexOf("://");
            int hostEnd = schemeIndex == -1 ? -1 : headerPre.indexOf('/', schemeIndex + 3);
            if (hostEnd != -1) {
                return headerPre.substring(0, hostEnd).concat(trackUri);
            }
        }
        return headerPre.concat(trackUri);
    }


    /**
     * 获取地址头，去掉最后一个/之后的部分
     */
    public static String getAbsUrlHeader(String trackUri) {
        int index = trackUri.lastIndexOf('/');
        String urlHeader = trackUri;
        if (index != -1) {
            urlHeader = urlHeader
                    .substring(0, index + 1);
        }
        return urlHeader;
    }

    public static DownloadTask getTsTask(TrackData trackData, String headerPre, String tsPath, int curTsTotal) {
        String url = trackData.getUri();
        if (isNotStartWithHttp(url)) {
            url = appendToAbsUrl(headerPre, trackData.getUri());
        }
        // Segment progress callbacks are throttled to one per second, and the name
        // media_<curTsTotal>.ts must match what generalLocalM3u8 writes for that track index.
        DownloadTask mTask = new DownloadTask.Builder(url, tsPath, "media_" + curTsTotal + ".ts").setMinIntervalMillisCallbackProcess(1000).build();
        DownloadTask oldTask = OkDownload.with().downloadDispatcher().findSameTask(mTask);
        if (oldTask != null) {
            mTask = oldTask;
        }
        return mTask;
    }


    public static DownloadTask getSingleTask(String url, String downloadPath) {
        String singleName = "encrypted.mp4";
        // Only a URL ending in .mp3 gets encrypted.mp3; every other URL, empty or null included,
        // is saved as encrypted.mp4.
        if (EmptyHelper.isNotEmpty(url) && url.endsWith(".mp3")) {
            singleName = "encrypted.mp3";
        }
        DownloadTask mTask = new DownloadTask.Builder(url, downloadPath, singleName).setMinIntervalMillisCallbackProcess(500).build();
        //注意此处，需要根据url和本地的downloadPath、fileName 去查找老的同样的任务，防止同样的任务创建多个
        DownloadTask oldTask = OkDownload.with().downloadDispatcher().findSameTask(mTask);
        if (oldTask != null) {
            mTask = oldTask;
        }
        return mTask;
    }

    /**
     * 获取PdfTask
     */
    public static DownloadTask getPdfTask(String url, String downloadPath) {
        String singleName = "raw.pdf";
        // PDFs always use the fixed name raw.pdf, so one download directory holds one PDF task.
        DownloadTask mTask = new DownloadTask.Builder(url, downloadPath, singleName).setMinIntervalMillisCallbackProcess(500).build();
        //注意此处，需要根据url和本地的downloadPath、fileName 去查找老的同样的任务，防止同样的任务创建多个
        DownloadTask oldTask = OkDownload.with().downloadDispatcher().findSameTask(mTask);
        if (oldTask != null) {
            mTask = oldTask;
        }
        return mTask;
    }


    /**
     * 删除文件夹
     */
    public static void deleteDir(String dir) {
        File file = new File(dir);
        deleteDirWihtFile(file);
    }

    private static void deleteDirWihtFile(File dir) {
        // Paths that are missing or are not directories are ignored.
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        // Children are removed before the directory itself, because File.delete fails on a
        // non-empty directory.
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteDirWihtFile(file); // 递规的方式删除文件夹
        }
        dir.delete();// 删除目录本身
    }


    /**
     * 是否是m3u8
     */
    public static boolean isM3u8(String url) {
        // contains rather than endsWith, so a URL such as "a.m3u8?token=x" still counts as a
        // playlist.
        return EmptyHelper.isNotEmpty(url) && url.contains(".m3u8");
    }

    /**
     * 是否是MP4或MP3文件
     */
    private static boolean isSingleFile(String url) {
        // endsWith, so a query string after .mp4 or .mp3 makes this false.
        return EmptyHelper.isNotEmpty(url) && (url.endsWith(".mp4") || url.endsWith(".mp3"));
    }

    /**
     * 缓存目录
     */
    private static String getLocalRootCacheDir(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable, which selects the
        // fallback under the storage root in a hidden project-named folder.
        File file = context.getExternalFilesDir(File.separator + ".download");
        if (file == null) {
            file = new File(Environment.getExternalStorageDirectory() + File.separator + "." + CommonUtils.getProjectName() + File.separator + ".download" + File.separator);
        }

        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }


    /**
     * The directory is created when missing; isCacheDirExit builds the same path and must stay in
     * step with this method.
     */
    public static String getCacheDir(String key) {
        StringBuilder sb = new StringBuilder();
        sb.append(getLocalRootCacheDir(CAppProxy.INSTANCE.getApplication()))
                .append(File.separator)
                .append(md5(key));
        File file = new File(sb.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        return sb.toString();
    }


    /**
     * 获取内部存储的缓存目录
     */
    private static String getInternalRootCacheDir() {
        File file = CAppProxy.INSTANCE.getApplication().getFilesDir();
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }


    /**
     * key 对应的内部文件的绝对完整路径
     */
    public static String getInternalCacheDirWithFileName(String key) {
        // Unlike getCacheDir, this lives under internal storage and hashes the key with MD5Utils
        // rather than the private md5.
        String path = getInternalRootCacheDir() + File.separator + ".download" + File.separator + MD5Utils.md5(key);
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }


    //指定key对应的文件是否存在
    public static boolean isCacheDirExit(String key) {
        StringBuilder sb = new StringBuilder();
        sb.append(getLocalRootCacheDir(CAppProxy.INSTANCE.getApplication()))
                .append(File.separator)
                .append(md5(key));
        // Only checks existence, without creating anything, so getVideoPlayUrl can test first
        // before getCacheDir creates the folder.
        File file = new File(sb.toString());
        return file.exists();
    }


    public static int generateId(String url, String name) {
        // Joins url and name with "p", e.g. "u" and "n" give "upn", then hashes it.
        String actualId = formatString("%sp%s", url, name);
        actualId = md5(actualId);
        // The id is the String hashCode of the 32-character hex digest, so it may be negative and
        // two inputs can share an id.
        return actualId.hashCode();
    }


    public static String formatString(String message, Object... args) {
        return String.format(Locale.ENGLISH, message, args);
    }

    private static String md5(String string) {
        byte[] hash;
        try {
            // Hashes the UTF-8 bytes; a missing MD5 provider surfaces as an unchecked exception.
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Pads bytes below 0x10 with a leading zero so each byte gives two lower-case hex
            // digits, e.g. 0x0a gives "0a", and the result is always 32 characters.
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * 经过完整的文件夹绝对路径，返回list.m3u8的绝对路径
     */
    public static String appendM3u8Path(String cacheDir) {
        String m3u8Path = cacheDir.concat(File.separator).concat("list.m3u8");
        return m3u8Path;
    }

    /**
     * 检查本地m3u8 是否完整
     */
    public static boolean checkLocalM3u8Exit(String cacheDir) {
        String path = appendM3u8Path(cacheDir);
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        InputStream is = null;
        boolean result = false;
        try {
            is = new FileInputStream(file);
            Playlist localPlaylist = new PlaylistParser(is, Format.EXT_M3U, Encoding.UTF_8).parse();
            List<TrackData> tracks = localPlaylist.getMediaPlaylist().getTracks();
            // This call also creates the ts folder when it is missing.
            String tsPath = checkLocalTsPath(cacheDir);
            File tsFile = new File(tsPath);
            if (tsFile.exists() && tsFile.isDirectory()) {
                File[] tsFiles = tsFile.listFiles();
                int length = tsFiles == null ? 0 : tsFiles.length;
                // The copy counts as complete only when the number of entries in the ts folder
                // equals the playlist's track count; a parse or read error leaves the result
                // false.
                if (length == tracks.size()) {
                    result = true;
                }
            }
        } catch (IOException | ParseException | PlaylistException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    /**
     * 获取BaseDownloader
     */
    public static BaseDownloader getDownloaderByType(DownloadItem item) {
        // The checks run in order: any m3u8 URL wins, then .mp4/.mp3, then the pdf resource type;
        // anything else gives null.
        String url = item.getUrl();
        if (isM3u8(url)) {
            return new M3u8Downloader(item);
        } else if (isSingleFile(url)) {
            return new SingleDownloader(item);
        } else if (TextUtils.equals(item.getResourceType(), "pdf")) {
            return new PdfDownloader(item);
        }
        return null;
    }

    /**
     * 构建视频播放地址
     */
    public static String getVideoPlayUrl(String url, String key) {
        String playUrl = url;
        if (EmptyHelper.isNotEmpty(url)) {
            // An empty key falls back to the URL itself as the cache key.
            if (EmptyHelper.isEmpty(key)) {
                key = url;
            }
            if (isCacheDirExit(key)) {
                String cacheDir = getCacheDir(key);//缓存文件夹
                if (checkLocalM3u8Exit(cacheDir)) {
                    // Returns the bare local list.m3u8 path only when the cache folder exists and
                    // its playlist is complete; otherwise the original URL is returned.
                    playUrl = appendM3u8Path(cacheDir);
                }
            }
        }
        return playUrl;
    }
}
