/*
 * Downloads an HLS stream. It takes the item's URL, or first asks the backend for a fresh one by
 * download id, and parses the playlist with the m3u8 parser. It then writes a local playlist
 * through DownloadUtil and fetches every segment, plus at most one encryption key, one task at a
 * time. The instance is the listener for each okdownload task: taskEnd counts finished files into
 * currentCount, offset and percent, while progress feeds the speed calculator. The segment loop
 * checks state before each task and stops once it is no longer AVALIABLE, and onComplete is
 * reached only if the whole list ran without that.
 */
package com.ralmeren.module.download.manager;

import android.util.Log;

import com.huawei.common.library.videoplayer.model.VideoIDBean;
import com.huawei.common.utils.EmptyHelper;
import com.ralmeren.constants.Config;
import com.ralmeren.constants.UniportalLoginPrefs;
import com.ralmeren.model.api.common.CommonApi;
import com.ralmeren.model.http.provider.OkHttpClientProvider;
import com.ralmeren.module.db.bissiness.DownloadRecordUtil;
import com.huawei.common.library.db.entity.DownloadItem;
import com.ralmeren.module.download.utils.DownloadUtil;
import com.ralmeren.module.download.utils.TagUtil;
import com.iheartradio.m3u8.Encoding;
import com.iheartradio.m3u8.Format;
import com.iheartradio.m3u8.ParseException;
import com.iheartradio.m3u8.PlaylistException;
import com.iheartradio.m3u8.PlaylistParser;
import com.iheartradio.m3u8.data.EncryptionData;
import com.iheartradio.m3u8.data.Playlist;
import com.iheartradio.m3u8.data.PlaylistData;
import com.iheartradio.m3u8.data.TrackData;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * M3u8下载器
 */
public class M3u8Downloader extends BaseDownloader {


    /**
     * 下载成功的个数
     */
    private int currentCount;
    /**
     * 总个数
     */
    private int totalSize;
    /**
     * Set once the key task has been run. From then on downloadIfHasEncrytion skips any key, and
     * startDownload() uses the stored URL instead of asking for a new one by id.
     */
    private boolean isKeyDownload = false;
    /**
     * Key cache directory derived from getDownloadKey(); both the key task and generalLocalM3u8
     * read it.
     */
    private String keyStoreDir;

    public M3u8Downloader(DownloadItem downloadItem) {
        super(downloadItem);
    }

    /**
     * Resets the counters that taskEnd accumulates; totalSize is left alone because downloadQueue
     * sets it just before calling this.
     */
    private void init() {
        currentCount = 0;
        offset = 0;
        percent = 0;
    }

    /**
     * Asks the backend synchronously for the current address of the download id. A non-empty URL
     * is saved to the record and the item before use, and an empty one falls back to the stored
     * URL. An IOException ends the download through onBreak.
     */
    private void getUrlById() {
        try {
            VideoIDBean videoIDBean = CommonApi.getInstance().getVideoUrl(downloadItem.getDownloadId()).execute().body();
            if (null != videoIDBean) {
                String videoUrl = videoIDBean.getVideoUrl();
                if (EmptyHelper.isNotEmpty(videoUrl)) {
                    DownloadRecordUtil.updateDownloadItemUrl(downloadItem.getId(), videoUrl);
                    downloadItem.setUrl(videoUrl);
                    startDownload(videoUrl);
                } else {
                    startDownload(downloadItem.getUrl());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("tiaoshi","getUrlById exception:"+e.getMessage());
            onBreak();
        }
    }

    /**
     * A master playlist leads to a second fetch and parse of its first variant, whose tracks and
     * URL then drive the queue; a media playlist is used directly.
     */
    private void startDownload(String url){
        try {
            if (DownloadUtil.isM3u8(url)) {
                String absUrlHeader = DownloadUtil.getAbsUrlHeader(url);
                Playlist playlist = parseM3u8(url);
                if (playlist != null && playlist.getMasterPlaylist() != null) {
                    List<PlaylistData> playlists = playlist.getMasterPlaylist().getPlaylists();
                    // Only the first variant of a master playlist is fetched. Its URI is resolved
                    // against the master's URL header, so it must be relative.
                    if (playlists.size() > 0) {
                        String variantUrl = DownloadUtil.appendToAbsUrl(absUrlHeader, playlists.get(0).getUri());
                        Playlist data = parseM3u8(variantUrl);
                        List<TrackData> tracks = data.getMediaPlaylist().getTracks();
                        // The local playlist is written from the variant's parsed data before any
                        // segment is fetched.
                        DownloadUtil.generalLocalM3u8(downloadItem.getPath(), keyStoreDir, data);
                        // Segments are resolved against the header of the variant URL.
                        downloadQueue(variantUrl, tracks);
                    }
                } else if (playlist != null && playlist.getMediaPlaylist() != null) {
                    List<TrackData> tracks = playlist.getMediaPlaylist().getTracks();
                    DownloadUtil.generalLocalM3u8(downloadItem.getPath(), keyStoreDir, playlist);
                    downloadQueue(url, tracks);
                }
            }
        } catch (IOException | ParseException | PlaylistException e) {
            Log.i("tiaoshi","here:exception:"+e.getMessage());
            onBreak();
            e.printStackTrace();
        } catch (Exception e) {
            Log.i("tiaoshi","here:exception:"+e.getMessage());
            onBreak();
        }
    }


    /**
     * Reports connecting, then either refreshes the URL by download id or uses the stored URL. The
     * refresh happens only while a download id exists and this instance has not fetched a key.
     */
    @Override
    public void startDownload() {
        onConnect();
        String url = downloadItem.getUrl();
        String downloadId = downloadItem.getDownloadId();
        // Must be set before either branch below, since the playlist writer and the key task both
        // read it.
        keyStoreDir = DownloadUtil.getInternalCacheDirWithFileName(getDownloadKey());
        if (EmptyHelper.isNotEmpty(downloadId) &&!isKeyDownload) {
            //如果需要重新拿地址就重新拿地址
            getUrlById();
        } else {
            startDownload(url);
        }
    }

    private String getCookies() {
        return UniportalLoginPrefs.getInstance().getUserLoginCookie();
    }

    @Override
    public void pause() {
        onPause();
    }

    @Override
    public void restart() {
        onRestart();
    }

    /**
     * Fetches the playlist with the offline-cache OkHttp client and parses it as extended M3U in
     * UTF-8; try-with-resources closes the response whether parsing returns or throws.
     */
    private Playlist parseM3u8(String url) throws ParseException, PlaylistException, IOException {
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = OkHttpClientProvider.getInstance().getWithOfflineCache().newCall(request).execute()) {
            PlaylistParser parser = new PlaylistParser(response.body().byteStream(), Format.EXT_M3U, Encoding.UTF_8);
            return parser.parse();
        }
    }

    /**
     * Runs one okdownload task per track, in list order, with this object as listener. Segment i
     * gets its index, and all segments go to a ts folder under the item's path.
     */
    private void downloadQueue(String url, List<TrackData> list) {
        totalSize = list.size();
        // init() comes after the totalSize assignment; the key task may raise totalSize later,
        // inside the loop.
        init();
        for (int i = 0; i < list.size(); i++) {
            if (isNeedBreak()) {
                return;
            }
            String absUrlHeader = DownloadUtil.getAbsUrlHeader(url);
            String tsDownloadStoreDir = downloadItem.getPath().concat(File.separator).concat("ts");
            TrackData trackData = list.get(i);
            downloadIfHasEncrytion(trackData.getEncryptionData(), absUrlHeader);
            DownloadTask tsDownloadTask = DownloadUtil.getTsTask(trackData, absUrlHeader, tsDownloadStoreDir, i);
            // execute blocks until this task ends, so segments are fetched one at a time.
            tsDownloadTask.execute(this);
        }
        // A final check catches a break during the last task, so a stopped download is not
        // reported as complete.
        if (isNeedBreak()) {
            return;
        }
        onComplete();
    }

    /**
     * The download id is preferred and the URL is the fallback; the result names the key cache
     * directory.
     */
    private String getDownloadKey() {
        if (EmptyHelper.isEmpty(downloadItem.getDownloadId())) {
            return downloadItem.getUrl();
        } else {
            return downloadItem.getDownloadId();
        }
    }

    /**
     * The first track that carries a key URI queues the key as one more counted task. Later tracks
     * skip it, so one instance fetches at most one key even if URIs differ. The login cookie and
     * the API host are handed to the key task.
     */
    private void downloadIfHasEncrytion(EncryptionData encryptionData, String absUrlHeader) {
        if (encryptionData != null && encryptionData.getUri() != null) {
            String encrytionKeyUrl = encryptionData.getUri();
            //金钥没有下载过再下
            if (isKeyDownload == false) {
                // Counting the key makes percent reach 100 only when segments and key are all
                // done. Example: 10 tracks plus a key give totalSize 11.
                totalSize++;
                DownloadTask tsDownloadTask = DownloadUtil.generEncryptTask(encrytionKeyUrl, absUrlHeader, keyStoreDir, getCookies(),Config.getInstance().getApiHostURL());
                tsDownloadTask.execute(this);
                isKeyDownload = true;
            }
        }
    }


    /**
     * Checked before each task and once more before onComplete.
     */
    private boolean isNeedBreak() {
        return state != State.AVALIABLE;
    }

    @Override
    public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {
    }


    /**
     * Synchronized with taskEnd on this instance. The byte gain since this task's last saved
     * progress, kept in its tag by TagUtil, feeds the speed calculator. The percent and offset it
     * reports are those taskEnd last computed, so they change only per finished file.
     */
    @Override
    public synchronized void progress(DownloadTask task, long currentOffset, long totalLength) {
        long lastProgress = TagUtil.getCurrentProgress(task);
        long byteDealChange = currentOffset - lastProgress;
        speedCalculator.downloading(byteDealChange);
        if (onDownloadListener != null && !isNeedBreak()) {
            onDownloadListener.onProgress(getPer(), getOffset(), speedCalculator.speed());
        }
        TagUtil.saveProgress(task, currentOffset);
    }

    /**
     * Only COMPLETED and ERROR are handled here; any other cause leaves the counters as they are.
     */
    @Override
    public synchronized void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model model) {
        if (EndCause.COMPLETED == cause) {
            currentCount++;
            offset += model.getTotalLength();
            // Integer file-count progress. Example: 4 of 11 files done gives 4*100/11 = 36.
            percent = currentCount * 100 / totalSize;
            if (onDownloadListener != null && !isNeedBreak()) {
                onDownloadListener.onProgress(getPer(), getOffset(), speedCalculator.speed());
            }
        } else if (EndCause.ERROR == cause) {
            if (realCause != null) {
                Log.i("tiaoshi", "realCaluse:" + realCause.getMessage());
            }
            // An error in any segment or in the key task ends the whole download through onBreak.
            onBreak();
        }
    }

    @Override
    public void retry(DownloadTask task, ResumeFailedCause cause) {

    }

    @Override
    public void taskStart(DownloadTask task, Listener1Assist.Listener1Model model) {


    }
}
