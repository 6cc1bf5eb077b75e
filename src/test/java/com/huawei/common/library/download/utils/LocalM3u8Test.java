/*
 * Parses a fixed remote VOD playlist with one AES-128 key line and two segments, has DownloadUtil
 * write the local playlist into a temporary cache folder, and parses that file back. It checks
 * that segments become file URIs named media_0.ts and media_1.ts under the cache's ts folder, that
 * the key URI points into the key folder, and that the IV and target duration are kept. It then
 * creates the segment files one at a time and expects checkLocalM3u8Exit to turn true only after
 * the second.
 */
package com.huawei.common.library.download.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iheartradio.m3u8.Encoding;
import com.iheartradio.m3u8.Format;
import com.iheartradio.m3u8.PlaylistParser;
import com.iheartradio.m3u8.data.Playlist;
import com.iheartradio.m3u8.data.TrackData;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The local playlist M3u8Downloader writes: segment and key URIs point at the downloaded files, everything else of
 * the remote playlist stays; the local copy counts as complete only when every segment file is there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalM3u8Test {
    /**
     * Fresh empty folders for each test, removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Two segments of 2.0 and 1.5 seconds under target duration 2; the single key line applies to
     * both.
     */
    private static final String REMOTE = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n"
            + "#EXT-X-PLAYLIST-TYPE:VOD\n"
            + "#EXT-X-KEY:METHOD=AES-128,URI=\"http://127.0.0.1:9/media/hls/sample/key\",IV=0x000102030405060708090a0b0c0d0e0f\n"
            + "#EXTINF:2.000,\nseg0.ts\n#EXTINF:1.500,\nseg1.ts\n#EXT-X-ENDLIST\n";

    @Test
    public void segmentsAndKeyPointAtTheLocalFiles() throws Exception {
        File cache = tmp.newFolder("video");
        File keys = tmp.newFolder("keys");
        Playlist remote = new PlaylistParser(new ByteArrayInputStream(REMOTE.getBytes(StandardCharsets.UTF_8)),
                Format.EXT_M3U, Encoding.UTF_8).parse();

        // The first completion check below fails right after this call, so it writes the playlist
        // without any segment files.
        DownloadUtil.generalLocalM3u8(cache.getAbsolutePath(), keys.getAbsolutePath(), remote);

        Playlist local;
        // appendM3u8Path yields where the local playlist sits inside the cache folder.
        try (InputStream in = new FileInputStream(DownloadUtil.appendM3u8Path(cache.getAbsolutePath()))) {
            local = new PlaylistParser(in, Format.EXT_M3U, Encoding.UTF_8).parse();
        }
        List<TrackData> tracks = local.getMediaPlaylist().getTracks();
        assertEquals(2, tracks.size());
        // Segments are renamed by index, media_0.ts and media_1.ts, not kept as seg0.ts and
        // seg1.ts.
        String ts = cache.getAbsolutePath() + File.separator + "ts" + File.separator;
        assertEquals("file://" + ts + "media_0.ts", tracks.get(0).getUri());
        assertEquals("file://" + ts + "media_1.ts", tracks.get(1).getUri());
        assertEquals("file://" + keys.getAbsolutePath() + File.separator + "key", tracks.get(0).getEncryptionData().getUri());
        // The IV is copied unchanged from the remote key line.
        assertEquals(remote.getMediaPlaylist().getTracks().get(0).getEncryptionData().getInitializationVector(),
                tracks.get(0).getEncryptionData().getInitializationVector());
        assertEquals(2, local.getMediaPlaylist().getTargetDuration());

        // complete only when every segment is on disk
        assertFalse(DownloadUtil.checkLocalM3u8Exit(cache.getAbsolutePath()));
        // One of two segment files present is still incomplete.
        assertTrue(new File(ts + "media_0.ts").createNewFile());
        assertFalse(DownloadUtil.checkLocalM3u8Exit(cache.getAbsolutePath()));
        assertTrue(new File(ts + "media_1.ts").createNewFile());
        assertTrue(DownloadUtil.checkLocalM3u8Exit(cache.getAbsolutePath()));
    }
}
