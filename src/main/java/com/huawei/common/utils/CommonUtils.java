/*
 * Collects shared constants and static helpers for media storage paths, id conversion, URL
 * encoding and timestamps. Local media lives under a root cache folder in the app's external files
 * dir, or in a ".ilearning" folder on shared storage when that dir is unavailable. Each source URL
 * gets one subfolder named by the URL's MD5. A URL ending in ".mp3" maps to encrypted.mp3 in that
 * folder and any other URL to list.m3u8; the exists-checks and the path getters follow the same
 * rule.
 */
package com.huawei.common.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.huawei.common.base.proxy.CAppProxy;
import com.huawei.common.utils.other.MD5Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CommonUtils {
    // RequestCode: take photo
    public static final int REQUEST_CODE_CAMERA = 65210;

    // RequestCode: select audio
    public static final int REQUEST_CODE_AUDIO = 65216;

    // mp4 keyword
    public static String VIDEO_MP4_SUFFIX = "mp4";
    // hls keyword
    public static String VIDEO_M3U8_SUFFIX = "m3u8";

    // from project name
    public static final String KEY = "iLearning";

    public static final String THREAD_ID = "threadid";
    public static final String IS_FROM_MSG = "isfrommsg";
    public static final String CALLBACK_URL = "callbackurl";

    public static final String REQUEST_FIELD_PROFILE_IMAGE = "profile_image";

    public static final int PAGE_5 = 10;

    public static final int ENTER_ANIMATION_DURATION = 250;
    // image uri
    public static String IMAGEURI = "imageUri";

    public static String OPENTYPE = "open_type";
    public static String OPENCOMPRESS = "open_compress";
    public static String OPENALBUMTYPE = "open_album";
    public static String OPENCAMERATYPE = "open_camera";
    public static String PICKONEPHOTO = "pick_one";

    public static String SELECTEDPICPATHS = "selectedPicPaths";

    public static final int SELECTED_MAX_NUM = 6;

    // image ratio
    public static float COURSE_IMAGE_RATIO = 0.5625f;

    public static String RESPONSE_ID = "responseid";

    private static final String AUDIO_RECORD_DIR = "/audio_record";

    private static final String projectName = "ilearning";

    /**
     * getExternalFilesDir returns null when shared storage is not available, and the fallback then
     * builds the folder under the shared storage root. mkdirs is called if the folder is missing,
     * so callers get a path meant to exist.
     */
    private static String getFileDir(Context context, String folderName) {
        File file = context.getExternalFilesDir(File.separator + folderName);
        if (null == file) {
            file = new File(Environment.getExternalStorageDirectory()
                    + File.separator + ".ilearning"
                    + File.separator + folderName + File.separator);
        }

        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String getAudioDir(Context context) {
        return getFileDir(context, AUDIO_RECORD_DIR);
    }

    /**
     * HLS does not have a suffix
     */
    private static boolean hasLocalM3U8(String video_url) {
        // Only checks; unlike getLocalM3U8Path it does not create the per-URL folder.
        String dir = getLocalCachePath(video_url);
        String filePath = dir.concat(File.separator).concat("list.m3u8");
        return new File(filePath).exists();
    }


    private static boolean hasLocalMP3(String video_url) {
        String dir = getLocalCachePath(video_url);
        String filePath = dir.concat(File.separator).concat("encrypted.mp3");
        return new File(filePath).exists();
    }

    /**
     * Goes through getLocalCacheDirWithFileName, so asking for the path creates the per-URL
     * folder.
     */
    private static String getLocalM3U8Path(String video_url) {
        String dir = getLocalCacheDirWithFileName(video_url);
        return dir.concat(File.separator).concat("list.m3u8");
    }

    private static String getLocalMP3Path(String video_url) {
        String dir = getLocalCacheDirWithFileName(video_url);
        return dir.concat(File.separator).concat("encrypted.mp3");
    }

    public static String getLocalAudioPath(String video_url) {
        if (EmptyHelper.isEmpty(video_url)) {
            return "";
        }

        // Example: ".../a.mp3" maps to <root>/<md5 of url>/encrypted.mp3. ".../index", or
        // ".../a.MP3" since the check is case-sensitive, maps to <root>/<md5>/list.m3u8.
        if (video_url.endsWith(".mp3")) {
            return getLocalMP3Path(video_url);
        } else {
            return getLocalM3U8Path(video_url);
        }
    }

    public static boolean hasLocalAudio(String video_url) {
        if (EmptyHelper.isEmpty(video_url)) {
            return false;
        }
        if (video_url.endsWith(".mp3")) {
            return hasLocalMP3(video_url);
        } else {
            return hasLocalM3U8(video_url);
        }
    }

    private static String getLocalCachePath(String video_url) {
        return getLocalRootCacheDir() + File.separator + MD5Utils.md5(video_url);
    }

    /**
     * Builds the same path as getLocalCachePath and only tests it; no folder is created.
     */
    public static boolean isCacheDirExit(String video_url) {
        String path = getLocalRootCacheDir()
                + File.separator
                + MD5Utils.md5(video_url);
        return new File(path).exists();
    }

    public static String getLocalCacheDirWithFileName(String video_url) {
        String dir = getLocalRootCacheDir()
                + File.separator
                + MD5Utils.md5(video_url);
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    /**
     * Returns "" if no application is set on CAppProxy. Otherwise it returns a ".download" folder
     * in external files, or ".ilearning/download" on shared storage, creating it if missing.
     */
    public static String getLocalRootCacheDir() {
        File file;
        if (CAppProxy.INSTANCE.getApplication() == null) {
            return "";
        }
        String folderName = ".download";
        file = CAppProxy.INSTANCE.getApplication().getExternalFilesDir(File.separator + folderName);

        if (null == file) {
            file = new File(Environment.getExternalStorageDirectory()
                    + File.separator + ".ilearning"
                    + File.separator + "download" + File.separator);
        }

        if (!file.exists()) {
            file.mkdirs();
        }

        return file.getAbsolutePath();
    }

    public static String getAudioSectionId(String blockId) {
        return "audio:" + blockId;
    }

    /**
     * Inverse of getAudioSectionId: "audio:b1" gives "b1", and null or unprefixed ids come back
     * unchanged. replace removes every "audio:" in the string, not just the leading one.
     */
    public static String getBlockIdFromMediaId(String sectionId) {
        if (sectionId != null && sectionId.startsWith("audio:")) {
            return sectionId.replace("audio:", "");
        } else {
            return sectionId;
        }
    }

    public static String getProcessName() {
        try {
            // Reads the process command line from procfs. trim also strips its NUL padding,
            // because it removes all chars up to U+0020. Any failure ends in the catch and a null
            // result, including an empty file, where readLine returns null and trim then throws.
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader mBufferedReader;
            mBufferedReader = new BufferedReader(new FileReader(file));
            String processName = mBufferedReader.readLine();
            processName = processName.trim();
            mBufferedReader.close();
            return processName;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    public static String getProjectName() {
        if (CAppProxy.INSTANCE.isRalmeRen()) {
            return "ralmeRen";
        }
        return KEY;
    }

    public static String getEdxCourseId(String course_id) {
        // "course-v1:" is 10 chars, so the substring starts right after it and ends before the
        // last '+'. Example: "course-v1:Org+Cs+Run" gives "Org+Cs". With no '+' (index -1) or a
        // '+' at index 10 the id is returned unchanged, as is any id without the prefix.
        if (!TextUtils.isEmpty(course_id) && course_id.startsWith("course-v1:")) {
            int indexStart = course_id.lastIndexOf("+");
            if (indexStart > 10) {
                return course_id.substring(10, indexStart);
            }
        }
        return course_id;
    }

    public static String encodeUtf8(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        try {
            // to get the urlencode
            str = URLEncoder.encode(new String(str.getBytes(), "UTF-8"), "UTF-8");
        } catch (Exception e) {
            str = "";
        }
        return str;
    }

    public static String getISO8601Timestamp(Date date) {

        // Example: the epoch instant formats as "1970-01-01T00:00:00.000Z". The Z is a literal,
        // correct only because the zone is forced to UTC. The result is also printed to standard
        // output.
        TimeZone tz = TimeZone.getTimeZone("UTC");
        // Set the format to ISO 8601
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        df.setTimeZone(tz);
        String nowAsISO = df.format(date);
        System.out.println(nowAsISO);
        return nowAsISO;
    }
}
