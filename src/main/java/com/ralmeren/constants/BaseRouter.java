/*
 * Turns requests from any module into screen launches: each public method picks a target, fills
 * the extras that screen reads, and hands off either to ARouter by path or to an Intent by class
 * name. Intent launches go through intentOf and start, which add the new-task flag for
 * non-Activity contexts and log a missing screen instead of throwing. ARouter launches go through
 * navigation. Course-like targets funnel into showByLevelType, which dispatches on the level type
 * string and sends course ids through withCourseIds. Portal links are resolved by QRResultProcess,
 * and performManualLogout wipes the stored login before it sends the logout event and opens Home.
 */
package com.ralmeren.constants;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ralmeren.base.BaseApplication;
import com.ralmeren.model.data.course.SearchResultData;
import com.ralmeren.model.http.provider.RetrofitProvider;
import com.ralmeren.utils.common.QRResultProcess;
import com.ralmeren.utils.common.SecurityUtil;
import com.ralmeren.utils.rxjava.ActionType;
import com.ralmeren.utils.rxjava.RxBus;
import com.ralmeren.utils.tools.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Opens the app's screens from every part. The base layer cannot see the screens at compile
 * time, so a screen is opened by its ARouter path where the code names one for it, else by its
 * class name. The extras are the ones each screen reads.
 */
public class BaseRouter {
    private static final String TAG = "BaseRouter";

    /**
     * ARouter paths; each must match the path its target screen registers, or navigation finds no
     * route for it.
     */
    private static final String PATH_COURSE_INTRODUCE = "/course/CourseIntroduceActivity";
    private static final String PATH_MICRO_COURSE = "/course/MicroCourseActivity";
    private static final String PATH_SPOC_INTRODUCE = "/spoc/SpocIntroduceActivity";
    private static final String PATH_EXAM_DETAIL = "/exam/ExamDetailActivity";
    private static final String PATH_VIEW_LIVE = "/live/ViewLiveActivity";
    private static final String PATH_LIVE_PLAYBACK = "/live/LivePlaybackPlayActivity";
    private static final String PATH_PROGRAM_INTRODUCE = "/program/ProgramIntroduceActivity";
    private static final String PATH_SUBPORTAL_HOME = "/subportal/SubportalHomeActivity";

    /**
     * Fully qualified class names launched by Intent; a wrong or renamed class is not caught at
     * compile time and only shows up as a logged ActivityNotFoundException in start.
     */
    private static final String CLASS_LOGIN = "org.soltenex.mobile.view.business.login.SMSLoginActivity";
    private static final String CLASS_HOME = "org.soltenex.mobile.view.business.main.home.HomeActivity";
    private static final String CLASS_LOGIN_UTIL = "org.soltenex.mobile.view.business.login.utils.LoginUtil";
    private static final String CLASS_SETTINGS = "org.soltenex.mobile.view.business.personalcenter.setting.SettingsActivity";
    private static final String CLASS_SEARCH_HOME = "org.soltenex.mobile.view.business.search.EdxSearchHomeActivity";
    private static final String CLASS_SEARCH_RESULT = "org.soltenex.mobile.view.business.search.EdxSearchResultActivity";
    private static final String CLASS_SIMPLE_H5 = "org.soltenex.mobile.view.business.common.SimpleH5Activity";
    private static final String CLASS_CLAZZ_DASHBOARD = "org.soltenex.mobile.view.business.spoc.clazz.ClazzDashBoardActivity";
    private static final String CLASS_COURSE_DASHBOARD = "com.ralmeren.mcourse.views.dashboard.CourseDashboardActivity";
    private static final String CLASS_ASSESS_MESSAGE = "com.ralmeren.mcourse.views.introduce.activity.AssessMessageActivity";
    private static final String CLASS_ANNOUNCEMENT_DETAIL = "com.ralmeren.mcourse.views.dashboard.annoucement.CourseAnnouncementDetailActivity";
    private static final String CLASS_EXAM_RECORDS = "com.ralmeren.mexam.records.ExamRecordsActivity";
    private static final String CLASS_MY_DOWNLOAD = "com.huawei.common.library.download.activity.MyDownloadActivity";

    /**
     * Prefix that marks an id as a class id rather than a plain course id.
     */
    private static final String FLAG_CLASS = "course-v1:";

    // ---------------------------------------------------------------- helpers

    private static Intent intentOf(Context context, String className) {
        // The target is set by class name, so this layer needs no compile-time link to the screen.
        // Android refuses to start an activity from a non-Activity context, such as the
        // application, unless FLAG_ACTIVITY_NEW_TASK is set, so the flag is added only in that
        // case.
        Intent intent = new Intent();
        intent.setClassName(context, className);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static void start(Context context, Intent intent) {
        try {
            // Only ActivityNotFoundException is caught: a class name with no declared screen is
            // logged and nothing opens, instead of the caller crashing.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no screen for " + intent, e);
        }
    }

    private static void navigation(Context context, Postcard postcard) {
        postcard.navigation(context);
    }

    /**
     * A class id "course-v1:&lt;course&gt;+&lt;run&gt;" opens its course with the class chosen; any other
     * id is the course id itself.
     */
    private static Postcard withCourseIds(Postcard postcard, String id) {
        // Example: "course-v1:X+Y" starts with the prefix, so class_id gets the whole id and
        // edxCourseId gets what StringUtil.getEdxCourseId derives from it. A null id or a plain
        // course id skips that branch and is passed as edxCourseId unchanged.
        if (id != null && id.startsWith(FLAG_CLASS)) {
            postcard.withString("edxCourseId", StringUtil.getEdxCourseId(id))
                    .withString("class_id", id);
        } else {
            postcard.withString("edxCourseId", id);
        }
        return postcard;
    }

    private static void showCourse(Context context, String path, String id, String name, boolean goEvaluation) {
        // Shared by the MOOC and SPOC introductions. go_evaluation is put only when true, so in
        // every other case the screen finds the extra absent rather than false.
        Postcard postcard = withCourseIds(ARouter.getInstance().build(path), id)
                .withString("course_name", name);
        if (goEvaluation) {
            postcard.withBoolean("go_evaluation", true);
        }
        navigation(context, postcard);
    }

    /**
     * Opens the detail screen of a resource of any level type: programs, exams, lives and
     * playbacks by their id, SPOC, micro and MOOC courses by course or class id.
     */
    private static void showByLevelType(Context context, String id, String name, String levelType, boolean goEvaluation) {
        // TextUtils.equals is null-safe, so a null or unknown level type falls through every
        // branch to the MOOC course introduction. Program, exam, live and playback ignore name and
        // goEvaluation, and live always opens with the about toggle off.
        if (TextUtils.equals(levelType, LevelType.TYPE_PROGRAM)) {
            goToProgramIntroduceActivity(context, id);
        } else if (TextUtils.equals(levelType, LevelType.TYPE_EXAM)) {
            showExamDetail(context, id);
        } else if (TextUtils.equals(levelType, LevelType.TYPE_LIVE)) {
            gotoViewLiveActivity(context, id, false);
        } else if (TextUtils.equals(levelType, LevelType.TYPE_LIVE_PLAYBACK)) {
            gotoLivePlaybackActivity(context, id);
        } else if (TextUtils.equals(levelType, LevelType.TYPE_SPOC)) {
            showCourse(context, PATH_SPOC_INTRODUCE, id, name, goEvaluation);
        } else if (TextUtils.equals(levelType, LevelType.TYPE_MICRO)) {
            // Micro courses always pass the id through StringUtil.getEdxCourseId instead of
            // withCourseIds, so no class_id is set. The evaluation is reached by opening tab index
            // 2 rather than by a go_evaluation flag.
            Postcard postcard = ARouter.getInstance().build(PATH_MICRO_COURSE)
                    .withString("edxCourseId", StringUtil.getEdxCourseId(id))
                    .withString("course_name", name);
            if (goEvaluation) {
                postcard.withInt("micro_tab_index", 2);
            }
            navigation(context, postcard);
        } else {
            showCourse(context, PATH_COURSE_INTRODUCE, id, name, goEvaluation);
        }
    }

    // ---------------------------------------------------------------- login

    public static void showLoginActivityWithVisitor(Context context) {
        showLoginActivityWithVisitor(context, null);
    }

    /**
     * The login entry screen; requestUrl is the link to go on to after the login.
     */
    public static void showLoginActivityWithVisitor(Context context, String requestUrl) {
        // requestUrl may be null; the extra is still put, holding null.
        Intent intent = intentOf(context, CLASS_LOGIN);
        intent.putExtra("request_url", requestUrl);
        start(context, intent);
    }

    /**
     * The login screen over Home after the session ended.
     */
    public static void showLoginWithCookieInvalid(Context context) {
        // The same launch as the visitor login, with no follow-up link.
        showLoginActivityWithVisitor(context, null);
    }

    /**
     * Signs the user out: forgets the login (token, profile, Uniportal cookie, web view cookies,
     * stored user data), rebuilds the APIs, tells the screens (RxBus 1168) and opens Home, which then offers the login
     * screen.
     */
    public static void performManualLogout(Context context) {
        // A null context falls back to the application, which makes intentOf add
        // FLAG_ACTIVITY_NEW_TASK to the Home intent below.
        if (context == null) {
            context = BaseApplication.getApplication();
        }
        // The stored login is removed first, and SharedPreferences apply updates the in-memory
        // values at once. So by the time the logout event is sent and Home opens,
        // LoginPrefs.isVisitor() already returns true.
        LoginPrefs.getInstance().clear();
        UniportalLoginPrefs.getInstance().clear();
        EdxCookieManager.getSharedInstance(context).clearWebViewCookie();
        SecurityUtil.clearUserData(context);
        resetApis();
        RxBus.getInstance().send(new RxBus.Event(ActionType.RXBUS_EVENT_LOGOUT));
        Intent intent = intentOf(context, CLASS_HOME);
        intent.putExtra("logout", true);
        // CLEAR_TOP finishes the screens above an existing Home, and SINGLE_TOP hands this intent
        // to that Home instead of recreating it, so no signed-in screen is left above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(context, intent);
    }

    /**
     * LoginUtil.resetApis of the app, called by name; where it is not there, only the Retrofit is
     * rebuilt.
     */
    private static void resetApis() {
        // The class is looked up at run time. Kotlin exposes a companion object as a static field
        // named Companion, so the field is read with a null receiver and resetApis is invoked on
        // the object it holds.
        try {
            Class<?> loginUtil = Class.forName(CLASS_LOGIN_UTIL);
            Object companion = loginUtil.getField("Companion").get(null);
            companion.getClass().getMethod("resetApis").invoke(companion);
        } catch (ReflectiveOperationException e) {
            // Every reflective failure ends here: the class, field or method is absent, access is
            // denied, or resetApis itself throws, which arrives wrapped as
            // InvocationTargetException. In that case only the Retrofit instance is reset.
            Log.e(TAG, "LoginUtil.resetApis", e);
            RetrofitProvider.getInstance().reset();
        }
    }

    // ---------------------------------------------------------------- courses

    public static void showCourseDetailByType(Context context, String courseId, String title, String levelType) {
        showByLevelType(context, courseId, title, levelType, false);
    }

    public static void showClassDetailByType(Context context, String classId, String name, String levelType) {
        showByLevelType(context, classId, name, levelType, false);
    }

    /**
     * The detail screen of a search result, by its level type.
     */
    public static void showResourceDetailByType(Context context, SearchResultData.SearchResult result) {
        // A null result opens nothing.
        if (result == null) {
            return;
        }
        String levelType = result.getLevel_type();
        // Program, live and playback are handled here because their ids come from uuid or live_id
        // rather than key, and live keeps the result's about toggle. Every other type, exam
        // included, goes through showByLevelType with key.
        if (TextUtils.equals(levelType, LevelType.TYPE_PROGRAM)) {
            goToProgramIntroduceActivity(context, result.getUuid());
        } else if (TextUtils.equals(levelType, LevelType.TYPE_LIVE)) {
            gotoViewLiveActivity(context, result.getLive_id(), result.isToggle_about());
        } else if (TextUtils.equals(levelType, LevelType.TYPE_LIVE_PLAYBACK)) {
            gotoLivePlaybackActivity(context, result.getUuid());
        } else {
            showByLevelType(context, result.getKey(), result.getTitle(), levelType, false);
        }
    }

    /**
     * The MOOC course detail.
     */
    public static void showCourseDetailById(Context context, String courseId, String name) {
        showCourse(context, PATH_COURSE_INTRODUCE, courseId, name, false);
    }

    /**
     * The learning screen of an enrolled course or class.
     */
    public static void showCourseDashboardByType(Context context, String courseId, String name, String cover, String levelType) {
        // For SPOC, courseId is sent as the class id. A null or empty level type counts as MOOC.
        // Program, exam, live and playback have no dashboard branch and get their detail screen
        // instead.
        if (TextUtils.equals(levelType, LevelType.TYPE_SPOC)) {
            Intent intent = intentOf(context, CLASS_CLAZZ_DASHBOARD);
            intent.putExtra("class_id", courseId);
            intent.putExtra("class_name", name);
            start(context, intent);
        } else if (TextUtils.equals(levelType, LevelType.TYPE_MICRO)) {
            // Micro dashboards open at tab 0.
            showMicroCourseWithTabIndex(context, courseId, name, 0);
        } else if (TextUtils.isEmpty(levelType) || TextUtils.equals(levelType, LevelType.TYPE_MOOC)) {
            showCourseDashboardTabs(context, courseId, name, cover);
        } else {
            showByLevelType(context, courseId, name, levelType, false);
        }
    }

    public static void showCourseDashboardTabs(Context context, String courseId, String courseTitle, String courseImageUrl) {
        Intent intent = intentOf(context, CLASS_COURSE_DASHBOARD);
        intent.putExtra("edxCourseId", courseId);
        intent.putExtra("course_name", courseTitle);
        intent.putExtra("course_cover", courseImageUrl);
        start(context, intent);
    }

    public static void showMicroCourseWithTabIndex(Context context, String courseId, String name, int tabIndex) {
        // tabIndex is sent unchanged; the course id goes through StringUtil.getEdxCourseId, as in
        // showByLevelType.
        navigation(context, ARouter.getInstance().build(PATH_MICRO_COURSE)
                .withString("edxCourseId", StringUtil.getEdxCourseId(courseId))
                .withString("course_name", name)
                .withInt("micro_tab_index", tabIndex));
    }

    /**
     * The introduction of a SPOC class.
     */
    public static void showSpocCourseWithClazzId(Context context, String clazzId, String clazzName) {
        // A "course-v1:" id fills both class_id and the derived edxCourseId through withCourseIds.
        showCourse(context, PATH_SPOC_INTRODUCE, clazzId, clazzName, false);
    }

    /**
     * The course introduction opened at its evaluation.
     */
    public static void showClassEvaluation(Context context, String courseId, String name, boolean goEvaluation, String levelType) {
        // Micro goes through showByLevelType, so goEvaluation becomes tab index 2. SPOC and every
        // other type, a null level type included, pass go_evaluation to their introduction.
        if (TextUtils.equals(levelType, LevelType.TYPE_MICRO)) {
            showByLevelType(context, courseId, name, levelType, goEvaluation);
        } else if (TextUtils.equals(levelType, LevelType.TYPE_SPOC)) {
            showCourse(context, PATH_SPOC_INTRODUCE, courseId, name, goEvaluation);
        } else {
            showCourse(context, PATH_COURSE_INTRODUCE, courseId, name, goEvaluation);
        }
    }

    public static void showAssessMessageActivity(Context context, String courseId, String evaluationId, String title,
                                                 boolean isFromMsg, String levelType) {
        // No id conversion is done here, so a class id reaches the screen as given, under
        // edxCourseId.
        Intent intent = intentOf(context, CLASS_ASSESS_MESSAGE);
        intent.putExtra("edxCourseId", courseId);
        intent.putExtra("evaluation_id", evaluationId);
        intent.putExtra("course_name", title);
        intent.putExtra("is_from_msg", isFromMsg);
        intent.putExtra("level_type", levelType);
        start(context, intent);
    }

    /**
     * announcement is the notice's HTML, which the screen shows.
     */
    public static void showCourseAnnouncementDetail(Context context, String announcement) {
        Intent intent = intentOf(context, CLASS_ANNOUNCEMENT_DETAIL);
        intent.putExtra("announcementContent", announcement);
        start(context, intent);
    }

    /**
     * The portal's H5 payment page for a course (or "playback-v1:&lt;uuid&gt;").
     */
    public static void showH5Pay(Context context, String courseId) {
        String id;
        try {
            // The id is URL-encoded, so in "course-v1:X+Y" the ':' and '+' arrive as %3A and %2B
            // instead of '+' being read as a space; a null id becomes an empty parameter. Every
            // Java platform supports UTF-8, so the raw-id fallback below is not expected to run.
            id = URLEncoder.encode(courseId == null ? "" : courseId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            id = courseId;
        }
        Intent intent = intentOf(context, CLASS_SIMPLE_H5);
        // getApiHostURL has no trailing slash, so the appended path starts with "/". The page
        // title is sent empty.
        intent.putExtra("h5_url", Config.getInstance().getApiHostURL() + "/m/pay?course_id=" + id);
        intent.putExtra("h5_title", "");
        start(context, intent);
    }

    // ---------------------------------------------------------------- programs, sub-portals, exams, lives

    public static void goToProgramIntroduceActivity(Context context, String uuid) {
        navigation(context, ARouter.getInstance().build(PATH_PROGRAM_INTRODUCE)
                .withString("edxProgramId", uuid));
    }

    public static void goToSubportalHomePage(Context context, int pageId) {
        // The numeric page id travels as a string extra.
        navigation(context, ARouter.getInstance().build(PATH_SUBPORTAL_HOME)
                .withString("subportal_id", String.valueOf(pageId)));
    }

    public static void showExamDetail(Context context, String examId) {
        navigation(context, ARouter.getInstance().build(PATH_EXAM_DETAIL)
                .withString("examCourseId", examId));
    }

    public static void showExamRecords(Context context, String examId) {
        Intent intent = intentOf(context, CLASS_EXAM_RECORDS);
        intent.putExtra("examCourseId", examId);
        start(context, intent);
    }

    public static void gotoViewLiveActivity(Context context, String liveId, boolean toggleAbout) {
        // toggle_about is always put, false included.
        navigation(context, ARouter.getInstance().build(PATH_VIEW_LIVE)
                .withString("live_id", liveId)
                .withBoolean("toggle_about", toggleAbout));
    }

    public static void gotoLivePlaybackActivity(Context context, String uuid) {
        navigation(context, ARouter.getInstance().build(PATH_LIVE_PLAYBACK)
                .withString("uuid", uuid));
    }

    // ---------------------------------------------------------------- search

    /**
     * The search results at a tab (searchTypeIndex) and a type of that tab (typeIndex).
     */
    public static void goToSearchActivity(Context context, int searchTypeIndex, int typeIndex) {
        Intent intent = intentOf(context, CLASS_SEARCH_RESULT);
        intent.putExtra("search_type_index", searchTypeIndex);
        intent.putExtra("type_index", typeIndex);
        start(context, intent);
    }

    /**
     * The search results of a keyword, sorted hot ("type_hot_list") or new ("type_new_list"),
     * within a sub-portal when subportalName is set.
     */
    public static void goToSearchActivity(Context context, String keyword, String type, String subportalName) {
        Intent intent = intentOf(context, CLASS_SEARCH_RESULT);
        intent.putExtra("search_keyword", keyword);
        intent.putExtra("subportal_name", subportalName);
        // Type values other than these two leave edx_home_search_sort_index unset.
        if (TextUtils.equals(type, "type_hot_list")) {
            intent.putExtra("edx_home_search_sort_index", 1);
        } else if (TextUtils.equals(type, "type_new_list")) {
            intent.putExtra("edx_home_search_sort_index", 2);
        }
        start(context, intent);
    }

    /**
     * The search screen of a sub-portal (its domain).
     */
    public static void goToSearchHome(Context context, String domain) {
        Intent intent = intentOf(context, CLASS_SEARCH_HOME);
        // Marks the search as coming from a sub-portal, with the domain as its name.
        intent.putExtra("is_from_subportal", true);
        intent.putExtra("subportal_name", domain);
        start(context, intent);
    }

    // ---------------------------------------------------------------- links

    /**
     * Opens the screen a portal link (banner, shared link) names.
     */
    public static void routeToActivity(Context context, String url) {
        QRResultProcess.startActivityFromQR(context, url);
    }

    /**
     * For web views: a portal link that names a screen of the app opens that screen (true);
     * any other link stays in the web view (false).
     */
    public static boolean shouldOverrideUrl(Context context, String url) {
        // processUrl returns a postcard only for links it maps to a screen. With a null context
        // nothing is opened and false is returned, so the web view keeps the link even when it
        // matched.
        Postcard postcard = QRResultProcess.processUrl(url);
        if (postcard == null || context == null) {
            return false;
        }
        navigation(context, postcard);
        return true;
    }

    // ---------------------------------------------------------------- other screens

    /**
     * The system share sheet with the text.
     */
    public static void startSharePanel(Context context, String title, String content) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, content);
        // The new-task flag goes on the chooser because that is the intent actually started;
        // without it, a non-Activity context would throw.
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        start(context, chooser);
    }

    public static void showMyDownload(Context context) {
        start(context, intentOf(context, CLASS_MY_DOWNLOAD));
    }

    public static void showSettingActivity(Context context) {
        Intent intent = intentOf(context, CLASS_SETTINGS);
        // With CLEAR_TOP, when Settings is already in the task the screens above it are finished,
        // rather than a second copy being stacked over them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        start(context, intent);
    }
}
