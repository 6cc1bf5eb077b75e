/*
 * Downloads an HLS video for one item: it settles the playlist URL, optionally asking the API for
 * a fresh one by download id, parses the playlist, writes a local index, then fetches every
 * segment in order. Each segment and the key are okdownload tasks run with execute, which blocks
 * the caller, and all report back to this object as listener. Progress is counted per finished
 * segment in taskEnd, while progress only feeds the speed meter. The inherited state is checked
 * between segments, so a pause or break stops the loop and skips onComplete.
 */
package com.huawei.common.library.download.manager;

import android.util.Log;

import com.huawei.common.base.proxy.CAppProxy;
import com.huawei.common.base.service.CApi;
import com.huawei.common.library.db.business.DownloadRecordUtil;
import com.huawei.common.library.db.entity.DownloadItem;
import com.iheartradio.m3u8.Encoding;
import com.iheartradio.m3u8.Format;
import com.iheartradio.m3u8.ParseException;
import com.iheartradio.m3u8.PlaylistException;
import com.iheartradio.m3u8.PlaylistParser;
import com.iheartradio.m3u8.data.EncryptionData;
import com.iheartradio.m3u8.data.Playlist;
import com.iheartradio.m3u8.data.PlaylistData;
import com.iheartradio.m3u8.data.TrackData;
import com.huawei.common.library.download.utils.DownloadUtil;
import com.huawei.common.library.download.utils.TagUtil;
import com.huawei.common.library.videoplayer.model.VideoIDBean;
import com.huawei.common.utils.EmptyHelper;
import com.huawei.common.utils.other.MD5Utils;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Response;

/**
 * M3u8下载器
 */
public class M3u8Downloader extends BaseDownloader {

    /**
     * Number of segments in the media playlist being fetched; divisor for percent in taskEnd.
     */
    private int totalSize;
    /**
     * Segments finished so far, excluding the key task; reset by init at the start of each segment
     * run.
     */
    private int currentCount;
    private String keyStoreDir;// 加密秘钥存放地址
    /**
     * Also set true before an id lookup is needed again, it makes startDownload skip getUrlById
     * and use the stored URL.
     */
    private boolean isKeyDownload = false;// 加密秘钥只需要下载一次,使用Flag避免重复下载
    /**
     * Kept so taskEnd can tell the key download apart from segment downloads, which share this
     * listener.
     */
    private DownloadTask keyTask;

    public M3u8Downloader(DownloadItem downloadItem) {
        super(downloadItem);
    }

    /**
     * Called after totalSize is set, so only the running counters and the inherited offset and
     * percent restart from zero.
     */
    private void init() {
        currentCount = 0;
        offset = 0;
        percent = 0;
    }

    /**
     * Blocks on the API call. A non-empty returned URL is saved to the database and the item
     * before use, so later starts read it; an empty one falls back to the item's stored URL.
     */
    private void getUrlById() {
        try {
            VideoIDBean body = CApi.INSTANCE.getVideoUrl(downloadItem.getDownloadId()).execute().body();
            // A null body breaks the download.
            if (body == null) {
                onBreak();
                return;
            }
            String videoUrl = body.getVideoUrl();
            if (EmptyHelper.isNotEmpty(videoUrl)) {
                DownloadRecordUtil.updateDownloadItemUrl(downloadItem.getId(),videoUrl);
                downloadItem.setUrl(videoUrl);
                startDownload(videoUrl);
            } else {
                startDownload(downloadItem.getUrl());
            }
        } catch (IOException e) {
            onBreak();
            trackTaskLog("getUrlById.here:exception",null,e);
            e.printStackTrace();
        }
    }

    /**
     * A URL that isM3u8 rejects returns here with nothing fetched. Any exception breaks the item,
     * but only the checked ones print a stack trace.
     */
    private void startDownload(String url) {
        try {
            if(!DownloadUtil.isM3u8(url)){
                return;
            }
            // Header of the top-level URL, used to resolve the first variant's relative URI.
            String head = DownloadUtil.getAbsUrlHeader(url);
            Playlist playlist = parseM3u8(url);
            if (playlist != null && playlist.getMasterPlaylist() != null) {
                // 解析第一个URL并下载m3u8
                List<PlaylistData> playlistDatas = playlist.getMasterPlaylist().getPlaylists();
                // For a master playlist only the first variant is fetched. Its URI is resolved
                // against the header.
                if (playlistDatas.size() > 0) {
                    String mediaUrl = DownloadUtil.appendToAbsUrl(head, playlistDatas.get(0).getUri());
                    Playlist mediaPlaylist = parseM3u8(mediaUrl);
                    List<TrackData> tracks = mediaPlaylist.getMediaPlaylist().getTracks();
                    // 生成本地M3u8索引文件
                    DownloadUtil.generalLocalM3u8(downloadItem.getPath(), keyStoreDir, mediaPlaylist);
                    downloadQueue(mediaUrl, tracks);
                }
            } else if (playlist != null && playlist.getMediaPlaylist() != null) {
                List<TrackData> tracks = playlist.getMediaPlaylist().getTracks();
                // 生成本地M3u8索引文件
                DownloadUtil.generalLocalM3u8(downloadItem.getPath(), keyStoreDir, playlist);
                downloadQueue(url, tracks);
            }
        } catch (IOException | ParseException | PlaylistException e) {
            onBreak();
            trackTaskLog("downloadQueue.here:exception",null,e);
            e.printStackTrace();
        } catch (Exception e) {
            onBreak();
            trackTaskLog("downloadQueue.here:exception",null,e);
        }
    }

    /**
     * keyStoreDir is set first because both the local index and the key task write into it. With
     * download id "abc" the key dir is named from "abc"; with no id it is named from the URL.
     */
    @Override
    public void startDownload() {
        onConnect();
        String url = downloadItem.getUrl();
        String downloadId = downloadItem.getDownloadId();
        keyStoreDir = DownloadUtil.getInternalCacheDirWithFileName(getDownloadKey());
        if (EmptyHelper.isNotEmpty(downloadId)&&!isKeyDownload&& CAppProxy.INSTANCE.isRalmeRen()) {// 云课通过 download_id 获取url
            getUrlById();
        } else {
            startDownload(url);
        }
    }

    /**
     * Cookie from the current environment, sent with the key request.
     */
    private String getCookies() {
        CAppProxy environment = CAppProxy.INSTANCE;
        return environment.getEnvironment().getCookie();
    }

    /**
     * Parses the response as extended M3U in UTF-8; finally closes the body even when parsing
     * throws.
     */
    private Playlist parseM3u8(String url) throws ParseException, PlaylistException, IOException {
        Response response = CApi.INSTANCE.getVideoResponse(url);
        try {
            PlaylistParser parser = new PlaylistParser(response.body().byteStream(), Format.EXT_M3U, Encoding.UTF_8);
            return parser.parse();
        } finally {
            response.body().close();
        }
    }

    /**
     * totalSize must be assigned before init, which does not reset it. With 8 tracks and a pause
     * during the third, the check at i = 3 returns and onComplete is never reached.
     */
    private void downloadQueue(String url, List<TrackData> tracks) {
        totalSize = tracks.size();
        init();
        for (int i = 0; i < tracks.size(); i++) {
            if (isNeedBreak()) return;
            // Segment URIs are resolved against the header of the url passed in. For a master
            // playlist that is the chosen variant's url.
            String head = DownloadUtil.getAbsUrlHeader(url);
            // Segments go into a "ts" folder under the item path; the index i is handed to
            // getTsTask with each track.
            String localDir = downloadItem.getPath().concat(File.separator).concat("ts");
            TrackData trackData = tracks.get(i);
            // Checked for every track, but isKeyDownload limits the key fetch to the first
            // success.
            downloadIfHasEncrytion(trackData.getEncryptionData(), head);
            DownloadTask downloadTask = DownloadUtil.getTsTask(trackData, head, localDir, i);
            downloadTask.execute(this);
        }
        if (isNeedBreak()) return;
        onComplete();
        trackTaskLog("downloadQueue.onComplete",null,null);
    }

    /**
     * Prefers the download id; an empty id falls back to the URL, so the key dir is still distinct
     * per item.
     */
    private String getDownloadKey() {
        if (EmptyHelper.isEmpty(downloadItem.getDownloadId())) {
            return downloadItem.getUrl();
        } else {
            return downloadItem.getDownloadId();
        }
    }

    /**
     * 检查M3U8列表是否有加密，若有加密则下载秘钥
     *
     * @param encrypt 加密信息
     * @param head    Host头
     */
    private void downloadIfHasEncrytion(EncryptionData encrypt, String head) {
        if (encrypt == null || encrypt.getUri() == null) {
            return;
        }
        String keyUrl = encrypt.getUri();
        // The key task blocks like the segment tasks. The flag is set only when the key file
        // exists afterwards, so a failed key fetch is tried again on the next encrypted track.
        if (!isKeyDownload) {
            String cookie = getCookies();
            String host = CAppProxy.INSTANCE.getEnvironment().getHostUrl();
            DownloadTask downloadTask = DownloadUtil.generEncryptTask(keyUrl, head, keyStoreDir, cookie, host);
            keyTask = downloadTask;
            downloadTask.execute(this);
            trackTaskLog("downloadIfHasEncrytion",downloadTask,null);

            File file = downloadTask.getFile();
            if (file != null && file.exists() && file.isFile()){
                isKeyDownload = true;
            }
        }
    }

    /**
     * Any state other than AVALIABLE counts as a stop request.
     */
    private boolean isNeedBreak() {
        return state != BaseDownloader.State.AVALIABLE;
    }

    /**
     * No task is cancelled here; the segment loop stops at its next state check.
     */
    @Override
    public void pause() {
        onPause();
    }

    @Override
    public void restart() {
        onRestart();
    }

    @Override
    public void taskStart(DownloadTask task, Listener1Assist.Listener1Model model) {
    }

    @Override
    public void retry(DownloadTask task, ResumeFailedCause cause) {
    }

    @Override
    public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {
    }

    /**
     * Synchronized with taskEnd, since both touch shared counters and the speed meter. The
     * increase is the gap from the progress stored on the task's tag, so the meter gets only new
     * bytes; percent and offset are left to taskEnd.
     */
    @Override
    public synchronized void progress(DownloadTask task, long currentOffset, long totalLength) {
        long increase = currentOffset - TagUtil.getCurrentProgress(task);
        speedCalculator.downloading(increase);
        if (onDownloadListener != null && !isNeedBreak())
            onDownloadListener.onProgress(getPer(), getOffset(), speedCalculator.speed());
        TagUtil.saveProgress(task, currentOffset);
    }

    @Override
    public synchronized void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model model) {
        // offset adds up whole segment lengths, so it grows only when a segment finishes. percent
        // uses integer division: 3 of 8 segments gives 3 * 100 / 8 = 37. The key task also runs
        // with this listener, but a completed key is not counted here.
        if (EndCause.COMPLETED == cause) {
            if (task != keyTask) {
                currentCount++;
                offset = offset + model.getTotalLength();
                percent = (currentCount * 100 / totalSize);
            }
            if (onDownloadListener != null && !isNeedBreak()) {
                onDownloadListener.onProgress(getPer(), getOffset(), speedCalculator.speed());
            }
        } else {
            onBreak();
        }
        trackTaskLog("taskEnd",task,realCause);
    }

    /**
     * Logs with thread name, call site, an MD5 of the URL and the segment counts. Only calls with
     * an exception are also sent to the environment's error log; every call goes to Log.i.
     */
    private void trackTaskLog(String position,DownloadTask task,Exception exception) {
        StringBuilder builder = new StringBuilder("M3u8Downloader");
        builder.append("thread: ").append(Thread.currentThread().getName()).append("[").append(position).append(", md5:")
                .append(MD5Utils.md5(downloadItem.getUrl()))
                .append(", downloadId:").append(downloadItem.getId())
                .append(", totalSize:").append(totalSize)
                .append(", currentCount:").append(currentCount)
                .append(", videoName:").append(downloadItem.getItemName())
                .append("]");
        if (task != null) {
            builder.append(", tsName:").append(task.getFilename()).append(", taskId:").append(task.getId());
        }
        if (exception != null) {
            builder.append(", exception:").append(exception);
            CAppProxy.INSTANCE.getEnvironment().logE(builder.toString());
        }
        Log.i("tiaoshi", builder.toString());
    }
}
