/*
 * Turns a scanned or shared URL into an ARouter Postcard for the matching in-app screen, and
 * startActivityFromQR either navigates to it or shows a short error toast. processUrl runs every
 * MatchUtil pattern against the URL and tests them in a fixed order, so the first full match
 * decides the route. It pulls ids from capture groups and, for class URLs, derives the course id
 * with getCourseIdByClassId. For some course routes, getSource adds the optional "source" query
 * value. Nothing is stored between calls; all input comes from the URL and the Config API host.
 */
package com.ralmeren.utils.common;

import android.content.Context;
import android.net.Uri;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.huawei.common.utils.EmptyHelper;
import com.huawei.common.utils.other.NumberHelper;
import com.huawei.common.utils.other.ToastUtils;
import com.ralmeren.baselibrary.R;
import com.ralmeren.constants.Config;

import java.util.regex.Matcher;

public class QRResultProcess {

    /**
     * Returns null for an empty URL, for a URL that no pattern fully matches, and for a subportal
     * URL whose id parses to 0. Otherwise it returns a Postcard that has not been sent; the caller
     * must call navigation on it.
     */
    public static Postcard processUrl(String url) {
        if (EmptyHelper.isEmpty(url)) {
            return null;
        }
        Postcard postcard;

        // All matchers are created up front, but only the first one in the if-chain below whose
        // matches() is true is used. Reordering the branches therefore changes which screen wins
        // when two patterns accept the same URL.
        Matcher microcourseMatcherClass = MatchUtil.getMicroMatcher(url);
        Matcher moocClassMatcher = MatchUtil.getMoocClassMatcher(url);
        Matcher moocCourseMatcher = MatchUtil.getMoocCourseMatcher(url);
        Matcher moocCoursewareMatcher = MatchUtil.getMoocCoursewareMatcher(url);
        Matcher moocThreadMatcher = MatchUtil.getMoocThreadMatcher(url);
        Matcher spocClassMatcher = MatchUtil.getSpocClassMatcher(url);
        Matcher spocCourseMatcher = MatchUtil.getSpocCourseMatcher(url);
        Matcher programMartcher = MatchUtil.getProgramMatcher(url);
        Matcher subportalMatcher = MatchUtil.getSubportalMatcher(url);
        Matcher subportalThreadMatcher = MatchUtil.getSubportalThreadMatcher(url);
        Matcher examMatcher = MatchUtil.getExamMatcher(url);
        Matcher liveViewMatcher = MatchUtil.getLiveViewMatcher(url);
        Matcher livePlbayMatcher = MatchUtil.getLivePlaybackMatcher(url);
        Matcher liveAboutMatcher = MatchUtil.getLiveAboutMatcher(url);
        Matcher livesMatcher = MatchUtil.getLivesPlaybackMatcher(url);

        if (microcourseMatcherClass.matches()) {
            // Group 1 is the class id, but the route needs the course id, so
            // "course-v1:Org+C1+microcourse" becomes "Org+C1".
            String edxCourseId = getCourseIdByClassId(microcourseMatcherClass.group(1));
            String fromSource = getSource(url);
            postcard = ARouter.getInstance()
                    .build("/course/MicroCourseActivity")
                    .withString("edxCourseId", edxCourseId)
                    .withString("extra_SOURCE", fromSource);
        } else if (moocClassMatcher.matches()) {
            String classId = moocClassMatcher.group(1);
            String edxCourseId = getCourseIdByClassId(classId);
            String fromSource = getSource(url);
            postcard = ARouter.getInstance()
                    .build("/course/CourseIntroduceActivity")
                    .withString("edxCourseId", edxCourseId)
                    .withString("class_id", classId)
                    .withString("extra_SOURCE", fromSource);
        } else if (moocCourseMatcher.matches()) {
            String courseId = moocCourseMatcher.group(1);
            String fromSource = getSource(url);
            postcard = ARouter.getInstance()
                    .build("/course/CourseIntroduceActivity")
                    .withString("edxCourseId", courseId)
                    .withString("extra_SOURCE", fromSource);
        } else if (moocCoursewareMatcher.matches()) {
            String courseId = moocCoursewareMatcher.group(1);
            // Group 3 holds the block id; the group numbers follow the patterns that MatchUtil
            // returns.
            String blockId = moocCoursewareMatcher.group(3);
            postcard = ARouter.getInstance()
                    .build("/course/CourseUnitNavigationActivity")
                    .withString("edxCourseId", courseId)
                    .withString("edxBlockId", blockId)
                    .withBoolean("isVerticalLevel", true);
        } else if (moocThreadMatcher.matches()) {
            String threadId = moocThreadMatcher.group(1);
            postcard = ARouter.getInstance()
                    .build("/course/H5ContainerActivity")
                    .withString("url", "threadDetail?isSubportal=false&threadId=" + threadId);
        } else if (subportalThreadMatcher.matches()) {
            String threadId = subportalThreadMatcher.group(2);
            postcard = ARouter.getInstance()
                    .build("/course/H5ContainerActivity")
                    .withString("url", "threadDetail?isSubportal=true&threadId=" + threadId);
        } else if (spocClassMatcher.matches()) {
            String classId = spocClassMatcher.group(1);
            String edxCourseId = getCourseIdByClassId(classId);
            postcard = ARouter.getInstance()
                    .build("/spoc/SpocIntroduceActivity")
                    .withString("edxCourseId", edxCourseId)
                    .withString("class_id", classId);
        } else if (spocCourseMatcher.matches()) {
            String courseId = spocCourseMatcher.group(1);
            postcard = ARouter.getInstance()
                    .build("/spoc/SpocIntroduceActivity")
                    .withString("edxCourseId", courseId);
        } else if (programMartcher.matches()) {
            String programId = programMartcher.group(1);
            postcard = ARouter.getInstance()
                    .build("/program/ProgramIntroduceActivity")
                    .withString("edxProgramId", programId);
        } else if (subportalMatcher.matches()) {
            // A subportal id that parses to 0 yields null, so startActivityFromQR shows the error
            // toast instead of opening a portal.
            int subprortalId = NumberHelper.parseInt(subportalMatcher.group(1));
            if (subprortalId == 0) {
                return null;
            }
            postcard = ARouter.getInstance()
                    .build("/subportal/SubportalHomeActivity")
                    .withString("subportal_id", String.valueOf(subprortalId))
                    .withString("subportal_url", url);
        } else if (examMatcher.matches()) {
            String examId = examMatcher.group(1);
            postcard = ARouter.getInstance()
                    .build("/exam/ExamDetailActivity")
                    .withString("examCourseId", examId);
        } else if (liveViewMatcher.matches()) {
            String liveId = liveViewMatcher.group(1);
            postcard = ARouter.getInstance()
                    .build("/live/ViewLiveActivity")
                    .withString("live_id", liveId);
        } else if (liveAboutMatcher.matches()) {
            String liveId = liveAboutMatcher.group(1);
            postcard = ARouter.getInstance()
                    .build("/live/ViewLiveActivity")
                    .withString("live_id", liveId)
                    .withBoolean("toggle_about", true);
        } else if (livePlbayMatcher.matches()) {
            String uuid = livePlbayMatcher.group(1);
            postcard = ARouter.getInstance()
                    .build("/live/LivePlaybackPlayActivity")
                    .withString("uuid", uuid);
        } else if (livesMatcher.matches()) {
            String uuid = livesMatcher.group(1);
            postcard = ARouter.getInstance()
                    .build("/live/LivePlaybackPlayActivity")
                    .withString("uuid", uuid);
        } else {
            return null;
        }

        return postcard;
    }

    /**
     * Returns "" unless classId starts with "course-v1:" and has a "+" after that prefix.
     * Otherwise the result is the text between the 10-character prefix and the last "+". For
     * "course-v1:Org+C1+microcourse", courseBegin is 10 and courseEnd is the index of the last
     * "+", giving "Org+C1"; "course-v1:+x" gives "". This undoes ShareUtils.getMicroClassId.
     */
    private static String getCourseIdByClassId(String classId) {
        String courseId = "";
        if (classId != null && classId.startsWith("course-v1:")) {
            int courseBegin = classId.indexOf("course-v1:") + 10;
            int courseEnd = classId.lastIndexOf("+");
            if (courseEnd > courseBegin) {
                courseId = classId.substring(courseBegin, courseEnd);
            }
        }
        return courseId;
    }

    /**
     * Entry point for a scan result. Host home-page links carrying a source parameter are ignored
     * silently, any URL that processUrl cannot route shows a short toast, and the rest navigate
     * from the given context.
     */
    public static void startActivityFromQR(Context context, String url) {
        if (isHomePageUrl(url)) {
            return;
        }
        Postcard postcard = QRResultProcess.processUrl(url);
        if (postcard != null) {
            postcard.navigation(context);
        } else {
            ToastUtils.toastShort(context, context.getResources().getString(R.string.msg_share_url_error));
        }
    }

    private static boolean isHomePageUrl(String url) {
        // Matches only URLs that start with the API host immediately followed by "&source=".
        String homePageUrl = Config.getInstance().getApiHostURL() + "&source=";
        return EmptyHelper.isNotEmpty(url) && url.startsWith(homePageUrl);
    }

    /**
     * Returns "" when the URL contains no "source" text. Otherwise it returns whatever
     * Uri.getQueryParameter gives, which is null when "source" appears only outside the query.
     * Parse exceptions, such as a non-hierarchical URI, leave "".
     */
    private static String getSource(String fromSearchUrl) {
        String source = "";
        if (fromSearchUrl.contains("source")) {
            try {
                Uri uriSource = Uri.parse(fromSearchUrl);
                source = uriSource.getQueryParameter("source");
            } catch (Exception e) {
                return source;
            }
        }
        return source;
    }
}
