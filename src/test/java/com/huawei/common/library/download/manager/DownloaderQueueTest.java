/*
 * Drives the shared DownloaderManager singleton with downloaders whose startDownload blocks on a
 * latch, so starts can be counted on the started semaphore while those downloads stay running. Six
 * are enqueued: five must start and the sixth must wait; a downloader enqueued in STOP state must
 * be registered but neither started nor counted. Releasing one latch frees a slot, and the waiting
 * sixth must then start. The finally block releases every latch and deletes every downloader so
 * the singleton is left without them, then clears the listener.
 */
package com.huawei.common.library.download.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.huawei.common.library.db.entity.DownloadItem;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * DownloaderManager's queue: five downloads run at once, the rest wait and start as slots free up, a paused
 * downloader is only registered, and the count listener sees running plus waiting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloaderQueueTest {
    /**
     * Starts with no permits; each startDownload adds one, so tryAcquire(n, …) waits for n starts.
     */
    private final Semaphore started = new Semaphore(0);
    /**
     * Thread-safe, so the test thread can read what the listener appended whatever thread the
     * manager calls it from; the last element is the latest count.
     */
    private final List<Integer> counts = new CopyOnWriteArrayList<>();

    @Test
    public void fiveRunAtOnceAndAWaitingOneTakesAFreedSlot() throws Exception {
        DownloaderManager manager = DownloaderManager.getInstance();
        manager.setOnDownloadCountListener(counts::add);
        List<Blocking> downloads = new ArrayList<>();
        try {
            for (int i = 1; i <= 6; i++) {
                // Ids 9001 to 9006; the stopped downloader below uses 9100.
                Blocking d = new Blocking(9000 + i);
                downloads.add(d);
                manager.enqueue(d);
            }
            // Waits up to five seconds for five starts.
            assertTrue(started.tryAcquire(5, 5, TimeUnit.SECONDS));
            // No sixth start within 300 ms: the sixth is queued, not running.
            assertFalse("the sixth waits", started.tryAcquire(300, TimeUnit.MILLISECONDS));
            // Five running plus one waiting gives the last reported count of 6.
            assertEquals(Integer.valueOf(6), counts.get(counts.size() - 1));
            assertFalse(downloads.get(5).ran);

            Blocking paused = new Blocking(9100);
            // Already stopped when enqueued: the manager keeps it by id but does not start it, and
            // the count stays at 6.
            paused.setState(BaseDownloader.State.STOP);
            manager.enqueue(paused);
            assertNotNull(manager.getDownloader(9100));
            assertEquals(Integer.valueOf(6), counts.get(counts.size() - 1));

            // Ends the first download's startDownload, which frees one of the five slots.
            downloads.get(0).release.countDown();
            assertTrue("a freed slot starts the waiting one", started.tryAcquire(5, TimeUnit.SECONDS));
            assertTrue(downloads.get(5).ran);
            // The stopped downloader is not started even when a slot frees up.
            assertFalse(paused.ran);

            manager.deleteDownloader(9100);
            assertNull(manager.getDownloader(9100));
        } finally {
            // Releasing every latch keeps workers from blocking until the ten-second timeout, and
            // deleting each id leaves the singleton without these downloaders for later tests.
            for (Blocking d : downloads) {
                d.release.countDown();
                manager.deleteDownloader(d.getId());
            }
            manager.setOnDownloadCountListener(null);
        }
    }

    /**
     * Only id and course id are set.
     */
    private DownloadItem item(int id) {
        DownloadItem item = new DownloadItem();
        item.setId(id);
        item.setCourseId("queue-course");
        return item;
    }

    /** A downloader whose download lasts until the test releases it. */
    private class Blocking extends BaseDownloader {
        /**
         * Counted down by the test to let startDownload return.
         */
        final CountDownLatch release = new CountDownLatch(1);
        /**
         * Volatile because startDownload sets it on another thread and the test thread reads it.
         */
        volatile boolean ran;

        Blocking(int id) {
            super(item(id));
        }

        @Override
        public void startDownload() {
            ran = true;
            started.release();
            try {
                // Bounded, so a download the test never releases still ends after ten seconds.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void pause() {
            // With no real task to pause, only the base class's pause handling runs.
            onPause();
        }

        @Override
        public void restart() {
            onRestart();
        }

        /**
         * No OkDownload task is ever created, so these listener callbacks have nothing to do.
         */
        @Override
        public void taskStart(DownloadTask task, Listener1Assist.Listener1Model model) {
        }

        @Override
        public void retry(DownloadTask task, ResumeFailedCause cause) {
        }

        @Override
        public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {
        }

        @Override
        public void progress(DownloadTask task, long currentOffset, long totalLength) {
        }

        @Override
        public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model model) {
        }
    }
}
