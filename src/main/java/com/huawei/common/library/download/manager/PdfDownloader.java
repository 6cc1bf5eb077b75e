/*
 * Downloads a PDF whose URL is fetched by download id, then encrypts it into encrypted.pdf and
 * deletes the plain copy before reporting completion. The okdownload task reports back to this
 * object; COMPLETED leads to encryption, ERROR to break and CANCELED to pause. Encryption runs in
 * an RxJava Completable and its outcome maps to onComplete or onBreak.
 */
package com.huawei.common.library.download.manager;

import android.util.Log;

import com.huawei.common.base.service.CApi;
import com.huawei.common.library.db.entity.DownloadItem;
import com.huawei.common.library.download.utils.AESHelper;
import com.huawei.common.library.download.utils.DownloadUtil;
import com.huawei.common.library.download.utils.TagUtil;
import com.huawei.common.utils.EmptyHelper;
import com.huawei.common.utils.rxjava.RxTools;
import com.huawei.common.utils.rxjava.SimpleCompletableObserver;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class PdfDownloader extends BaseDownloader {

    /**
     * Held so pause can cancel the running task.
     */
    private DownloadTask downloadTask;

    public PdfDownloader(DownloadItem downloadItem) {
        super(downloadItem);
    }

    @Override
    public void startDownload() {
        onConnect();// 开始连接
        getPdfurlByKey(downloadItem.getDownloadId());
    }

    /**
     * The PDF URL call blocks; an IOException breaks the item without starting a task.
     */
    private void getPdfurlByKey(String downloadID) {
        String localPath = downloadItem.getPath();
        // Any raw.pdf left from an earlier run is removed before a new task writes there. An empty
        // URL starts no task and breaks the item.
        File file = new File(localPath, "raw.pdf");
        if (file.exists()) {
            file.delete();
        }
        try {
            String pdfUrl = CApi.INSTANCE.getPdfUrl(downloadID);
            if (EmptyHelper.isNotEmpty(pdfUrl)) {
                downloadTask = DownloadUtil.getPdfTask(pdfUrl, localPath);
                downloadTask.execute(this);
            } else {
                onBreak();
            }
        } catch (IOException e) {
            e.printStackTrace();
            onBreak();
        }
    }

    /**
     * Cancelling ends the task with CANCELED, which taskEnd also maps to onPause.
     */
    @Override
    public void pause() {
        if (downloadTask != null) {
            downloadTask.cancel();
        }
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
     * offset holds the total file length, not bytes received. With 250 of 1000 bytes, percent is
     * 250 * 100 / 1000 = 25. The stored tag progress turns currentOffset into a delta for the
     * speed meter.
     */
    @Override
    public void progress(DownloadTask task, long currentOffset, long totalLength) {
        long increase = currentOffset - TagUtil.getCurrentProgress(task);
        offset = totalLength;// bytes
        percent = (int) (currentOffset * 100 / totalLength);
        speedCalculator.downloading(increase);
        if (onDownloadListener != null)
            onDownloadListener.onProgress(getPer(), getOffset(), speedCalculator.speed());
        TagUtil.saveProgress(task, currentOffset);
    }

    /**
     * Completion is deferred to onEncrypt; causes other than these three change nothing here.
     */
    @Override
    public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model model) {
        if (EndCause.COMPLETED == cause) {
            onEncrypt();
        } else if (EndCause.ERROR == cause) {
            onBreak();
        } else if (EndCause.CANCELED == cause) {
            onPause();
        }
    }

    /**
     * The superclass step runs first, before the file work is scheduled.
     */
    @Override
    public void onEncrypt() {
        super.onEncrypt();
        // raw.pdf is encrypted into encrypted.pdf, and the plain copy is deleted only after
        // encrypt returns. When encryption fails the item breaks; onComplete runs when raw.pdf is
        // missing.
        Completable.create((CompletableEmitter emitter) -> {
            try {
                File src = new File(downloadItem.getPath(), "raw.pdf");
                File dest = new File(downloadItem.getPath(), "encrypted.pdf");
                if (src.exists()) {
                    AESHelper.encrypt(src.getAbsolutePath(), dest.getAbsolutePath());
                    Log.i("tiaoshi", "her:加密完成");
                    src.delete();
                }
            } catch (IOException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
                e.printStackTrace();
                emitter.onError(e);
                return;
            }
            // Reached only when no exception was caught, including when raw.pdf is absent.
            emitter.onComplete();
        }).compose(RxTools.completableTransformer()).subscribe(new SimpleCompletableObserver() {

            @Override
            public void onComplete() {
                super.onComplete();
                PdfDownloader.this.onComplete();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                PdfDownloader.this.onBreak();
            }
        });
    }
}
