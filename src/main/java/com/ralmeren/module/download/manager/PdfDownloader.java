/*
 * Downloads a PDF whose real address comes from a synchronous OBS lookup by download id, then
 * AES-encrypts it. onEncrypt reads raw.pdf in the item's folder, writes encrypted.pdf beside it,
 * and reports onComplete only after that. Task errors map to onBreak and cancels to onPause, and
 * pause() works by cancelling the stored task.
 */
package com.ralmeren.module.download.manager;

import android.util.Log;

import com.huawei.common.utils.rxjava.RxTools;
import com.huawei.common.utils.rxjava.SimpleCompletableObserver;
import com.ralmeren.model.api.common.CommonApi;
import com.ralmeren.model.data.course.OBSResponse;
import com.huawei.common.library.db.entity.DownloadItem;
import com.ralmeren.module.download.utils.AESHelper;
import com.ralmeren.module.download.utils.DownloadUtil;
import com.ralmeren.module.download.utils.TagUtil;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import io.reactivex.Completable;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/**
 * Pdf下载类
 */

public class PdfDownloader extends BaseDownloader {
    /**
     * The running task, kept so pause() can cancel it; it stays null until the OBS lookup returns
     * a body.
     */
    private DownloadTask downloadTask;


    public PdfDownloader(DownloadItem downloadItem) {
        super(downloadItem);
    }

    @Override
    public void startDownload() {
        onConnect();
        getPdfurlByKey(downloadItem.getDownloadId());
    }

    /**
     * Removes any raw.pdf left by an earlier attempt, the file onEncrypt later reads. It then
     * resolves the URL for key and runs the PDF task synchronously with this object as listener.
     * An IOException ends the download through onBreak.
     */
    private void getPdfurlByKey(String key) {
        String downloadDir = downloadItem.getPath();
        File encryptPdf = new File(downloadDir, "raw.pdf");
        if (encryptPdf.exists()) {
            encryptPdf.delete();
        }
        try {
            OBSResponse obsResponse = CommonApi.getInstance().getOBSResponseSync(key).execute().body();
            if (obsResponse != null) {
                String url = obsResponse.getUrl();
                downloadTask = DownloadUtil.getPdfTask(url,downloadDir);
                downloadTask.execute(this);
            }

        } catch (IOException e) {
            e.printStackTrace();
            onBreak();
        }

    }

    /**
     * Cancelling makes okdownload end the task with CANCELED, which taskEnd turns into onPause.
     */
    @Override
    public void pause() {
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }

    @Override
    public void restart() {
        onRestart();
    }

    @Override
    public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {

    }

    /**
     * offset holds the file's total length rather than the bytes received so far. percent is bytes
     * so far over that total: 3,000,000 of 12,000,000 gives 25. totalLength must be positive, or
     * the division throws. The byte gain since the last saved progress feeds the speed calculator.
     */
    @Override
    public void progress(DownloadTask task, long currentOffset, long totalLength) {
        long lastProgress = TagUtil.getCurrentProgress(task);
        long byteDealChange = currentOffset - lastProgress;

        offset = totalLength;
        percent = (int) (currentOffset * 100 / totalLength);

        speedCalculator.downloading(byteDealChange);
        if (onDownloadListener != null) {
            onDownloadListener.onProgress(getPer(), getOffset(), speedCalculator.speed());
        }
        TagUtil.saveProgress(task, currentOffset);
    }

    @Override
    public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model model) {
        // A finished download is not reported as complete here; onEncrypt does that once
        // encryption succeeds.
        if (EndCause.COMPLETED == cause) {
            //下载成功，执行加密
            onEncrypt();
        } else if (EndCause.ERROR == cause) {
            onBreak();
        } else if (EndCause.CANCELED == cause) {
            onPause();
        }
    }

    @Override
    public void retry(DownloadTask task, ResumeFailedCause cause) {

    }

    @Override
    public void taskStart(DownloadTask task, Listener1Assist.Listener1Model model) {

    }

    /**
     * Calls the base hook first, then runs the encryption as a Completable composed with
     * RxTools.completableTransformer(). Success reports onComplete and an error reports onBreak.
     * If raw.pdf is missing, nothing is encrypted and the download is still reported complete.
     */
    @Override
    public void onEncrypt() {
        super.onEncrypt();
        Completable.create(emitter -> {
            try {
                File rawPdf = new File(downloadItem.getPath(), "raw.pdf");
                File encryptdPdf = new File(downloadItem.getPath(), "encrypted.pdf");
                // raw.pdf is deleted only after encrypted.pdf is written. If encryption throws,
                // the exception is printed, raw.pdf stays, and the error is passed to the observer.
                if (rawPdf.exists()) {
                    AESHelper.encrypt(rawPdf.getAbsolutePath(), encryptdPdf.getAbsolutePath());
                    Log.i("tiaoshi","her:加密完成");
                    rawPdf.delete();
                }
            } catch (IOException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
                e.printStackTrace();
                emitter.onError(e);
                return;
            }
            // Signals completion to the observer below.
            emitter.onComplete();
        }).compose(RxTools.completableTransformer()).subscribe(new SimpleCompletableObserver() {
            @Override
            public void onComplete() {
                super.onComplete();
                PdfDownloader.this.onComplete();
            }

            @Override
            public void onError(Throwable e) {
                PdfDownloader.this.onBreak();
            }
        });
    }
}
