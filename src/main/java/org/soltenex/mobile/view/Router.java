/*
 * Static navigation helpers, each building an explicit Intent for one activity, adding extras and
 * starting it from the given Context. Extra keys are partly the constants declared here and partly
 * string literals, and the receiving activities must read the same strings. routeToActivity sends
 * a scan result either to an ARouter Postcard or to a web view. The SPOC member and sign pages are
 * built as URLs on the configured API host and opened through showSimpleH5Url.
 */
package org.soltenex.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.ralmeren.constants.BaseRouter;
import com.ralmeren.constants.Config;
import com.ralmeren.model.data.course.ClassDetail;
import com.ralmeren.utils.common.QRResultProcess;
import com.ralmeren.utils.common.UrlUtil;

import org.soltenex.mobile.model.data.course.paging.PageBean;
import org.soltenex.mobile.model.data.others.Playback;
import org.soltenex.mobile.view.business.common.SimpleH5Activity;
import org.soltenex.mobile.view.business.live.LivePlaybackPlayActivity;
import org.soltenex.mobile.view.business.live.ViewLiveActivity;
import org.soltenex.mobile.view.business.login.RegisterActivity;
import org.soltenex.mobile.view.business.login.RegisterWebActivity;
import org.soltenex.mobile.view.business.login.SMSInputActivity;
import org.soltenex.mobile.view.business.main.barcode.activity.BarcodeWebViewActivityV2;
import org.soltenex.mobile.view.business.main.home.HomeActivity;
import org.soltenex.mobile.view.business.personalcenter.certificate.CertificateDetailActivity;
import org.soltenex.mobile.view.business.personalcenter.message.activity.MessageDetailActivity;
import org.soltenex.mobile.view.business.personalcenter.message.activity.MessageListActivity;
import org.soltenex.mobile.view.business.personalcenter.order.MyOrderActivity;
import org.soltenex.mobile.view.business.personalcenter.setting.SettingsActivity;
import org.soltenex.mobile.view.business.search.EdxSearchHomeActivity;
import org.soltenex.mobile.view.business.search.EdxSearchResultActivity;
import org.soltenex.mobile.view.business.spoc.clazz.ClazzDashBoardActivity;
import org.soltenex.mobile.view.business.spoc.clazz.ClazzInfoActivity;
import org.soltenex.mobile.view.business.spoc.clazz.ClazzInfoQRActivity;
import org.soltenex.mobile.view.business.spoc.discuss.ClazzDiscussionActivity;
import org.soltenex.mobile.view.business.spoc.outline.SpocOutlineActivity;
import org.soltenex.mobile.view.business.spoc.survey.SurveyDetailActivity;
import org.soltenex.mobile.view.business.spoc.survey.SurveyListActivity;

public class Router {
    /**
     * html标题
     */
    public static final String EXTRA_H5_TITLE = "h5_title";

    /**
     * edx内容类标签
     */
    public static final String EXTRA_FIELD_TYPE = "field_type";

    /**
     * Value paired with the key under EXTRA_FIELD_TYPE.
     */
    public static final String EXTRA_FIELD_VALUE = "field_value";

    /**
     * 跳转到搜索结果页的请求码
     */
    public static final String EXTRA_EDX_RESULT_SEARCH_REQUEST_CODE = "edx_result_search_request_code";

    /**
     * 消息类型
     */
    public static final String EXTRA_MESSAGE_TYPE = "message_type";

    /**
     * 消息状态
     */
    public static final String EXTRA_MESSAGE_STATUS = "message_status";


    /**
     * 订单号
     */
    public static final String EXTRA_ORDER_NUMBER = "order_number";

    /**
     * 课程类型
     */
    public static final String EXTRA_ORDER_TYPE = "order_type";


    /**
     * 注册
     */
    public static final String EXTRA_REGISTER_URL = "register_url";

    /**
     * Holds the same string as EXTRA_REGISTER_EMIAL below, so both constants name one extra and a
     * put under either overwrites the other.
     */
    public static final String EXTRA_REGISTER_EMAIL = "register_email";
    public static final String EXTRA_REGISTER_NAME = "register_name";
    public static final String EXTRA_REGISTER_USERNAME = "register_username";
    public static final String EXTRA_REGISTER_NICKNAME = "register_nickname";
    public static final String EXTRA_REGISTER_PHONENUMBER = "register_phone_number";
    public static final String EXTRA_REGISTER_DATA = "register_data";
    public static final String EXTRA_REGISTER_PHONE = "register_phone";
    public static final String EXTRA_REGISTER_EMAIL_PAGE = "register_email_page";
    public static final String EXTRA_REGISTER_PHONE_PAGE = "register_phone_page";

    /**
     * Set by gotoRegisterWebActivity to record which page started registration.
     */
    public static final String EXTRA_REGISTER_FROM = "register_from_page";

    /**
     * 注册 登录
     */
    public static final String EXTRA_REGISTER_EMIAL = "register_email";
    public static final String EXTRA_REGISTER_TYPE = "register_type";
    /**
     * Both keys carry a "login_" prefix despite the REGISTER/login grouping, and
     * showSMSInputActivity writes them.
     */
    public static final String EXTRA_PHONE_NUMBER = "login_phone_number";
    public static final String EXTRA_COUNTRY_CODE = "login_country_code";

    /**
     * 搜索
     */
    public static final String EXTRA_SEARCH_TYPE_INDEX = "search_type_index";


    /**
     * 我的收藏
     */
    public static final String EXTRA_COLLECT_TAB_TYPE = "tab_type";

    /**
     * 证书
     */
    public static final String EXTRA_CERTRFICATE_TYPE = "certificate_type";

    /**
     * Equals the literal "certificate_href" used in showCertificateDetail; changing the constant
     * alone would make the reader and writer disagree.
     */
    public static final String EXTRA_CERTIFICATE_HREF = "certificate_href";

    public static final String EXTRA_CERTIFICATE_DETAIL = "certificate_detail";

    /**
     * 直播
     */
    public static final String EXTRA_LIVE_COVER = "live_cover";
    public static final String EXTRA_PLAYBACK = "live_playback";

    /**
     * 点播
     */
    public static final String EXTRA_PLAY_BACK_DENY = "play_back_deny";
    public static final String EXTRA_PLAY_BACK_TYPE = "play_back_type";
    public static final String EXTRA_PLAY_BACK_WAIT_PAY = "wait_pay";
    public static final String EXTRA_PLAY_BACK_PRICE = "playback_price";

    /**
     * SPOC
     */
    public static final String EXTRA_EDX_CLASS = "edxClass";
    /**
     * The schedule, policy and status keys are written by showClazzSurveyListActivity and
     * showSpocSurveyDetail.
     */
    public static final String EXTRA_SPOC_SCHEDULE = "spoc_schedule";
    public static final String EXTRA_SPOC_POLICY = "spoc_policy";
    public static final String EXTRA_SPOC_SURVEY_STATUS = "spoc_survey_status";
    public static final String EXTRA_SPOC_CALENDARS = "spoc_calendars";

    /**
     * Expects the scan text under "result". When QRResultProcess yields no Postcard, the raw text
     * is opened in BarcodeWebViewActivityV2 under "url"; otherwise ARouter navigates to the
     * matched route.
     */
    public static void routeToActivity(Context context, Intent data) {
        String code = data.getStringExtra("result");
        Postcard postcard = QRResultProcess.processUrl(code);
        if (postcard == null) {
            Intent intent = new Intent(context, BarcodeWebViewActivityV2.class);
            intent.putExtra("url", code);
            context.startActivity(intent);
        } else {
            postcard.navigation(context);
        }
    }

    public static void showMyOrder(Context context) {
        context.startActivity(new Intent(context, MyOrderActivity.class));
    }

    public static void showMessageList(Context context) {
        context.startActivity(new Intent(context, MessageListActivity.class));
    }

    public static void showMessageDetail(Context context, String messageType) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        intent.putExtra(EXTRA_MESSAGE_TYPE, messageType);
        context.startActivity(intent);
    }

    public static void showSettings(Activity context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        // CLEAR_TOP without SINGLE_TOP finishes the activities above an existing SettingsActivity
        // in the task. Under standard launch mode, the old instance is also recreated instead of
        // reused.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void showHomePage(Activity context) {
        // Defaults the logout flag to false.
        showHomePage(context, false);
    }


    public static void showHomePage(Activity context, boolean isLogout) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("logout", isLogout);
        // CLEAR_TOP plus SINGLE_TOP reuses an existing HomeActivity and delivers this intent to
        // onNewIntent. HomeActivity must therefore read "logout" there as well as in onCreate.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * 进入课程具体内容页面
     *
     * @param bean
     */
    public static void goToCourseDashboard(Context context, PageBean.CourseBean bean) {
        // A null bean is ignored silently. Otherwise level_type picks which dashboard BaseRouter
        // opens.
        if (bean != null) {
            String type = bean.getLevel_type();
            BaseRouter.showCourseDashboardByType(context, bean.getId(), bean.getName(), bean.getCourse_image(), type);
        }
    }

    /**
     * 显示证书详情
     *
     * @param context
     * @param href
     */
    public static void showCertificateDetail(Context context, String href) {
        Intent intent = new Intent(context, CertificateDetailActivity.class);
        // Literal key equal to EXTRA_CERTIFICATE_HREF.
        intent.putExtra("certificate_href", href);
        context.startActivity(intent);
    }

    /**
     * 跳转至搜索结果
     *
     * @param keyword
     * @param type
     */
    public static void goToSearchActivity(Context context, String keyword, String type, String mSubpalName) {
        Intent intentResult = new Intent(context, EdxSearchResultActivity.class);
        intentResult.putExtra("search_keyword", keyword);
        intentResult.putExtra("subportal_name", mSubpalName);
        // TextUtils.equals accepts a null type. "type_hot_list" sets sort index 1 and
        // "type_new_list" sets 2; any other type, including null, leaves the extra absent so the
        // result screen uses its default.
        if (TextUtils.equals(type, "type_hot_list")) {
            intentResult.putExtra("edx_home_search_sort_index", 1);
        } else if (TextUtils.equals(type, "type_new_list")) {
            intentResult.putExtra("edx_home_search_sort_index", 2);
        }
        context.startActivity(intentResult);
    }

    /**
     * 跳转至搜索页面
     *
     * @param context
     */
    public static void goToSearchHome(Context context) {
        context.startActivity(new Intent(context, EdxSearchHomeActivity.class));
    }

    public static void goToViewLiveActivity(Context context, String liveId, boolean toggleAbout) {
        Intent intent = new Intent(context, ViewLiveActivity.class);
        intent.putExtra("live_id", liveId);
        intent.putExtra("toggle_about", toggleAbout);
        context.startActivity(intent);
    }


    /**
     * The fourth argument is stored under "request_url" next to the phone number and country code.
     */
    public static void showSMSInputActivity(Context context, String mPhone, String mCountryCode, String mPwd) {
        Intent smsIntent = new Intent(context, SMSInputActivity.class);
        smsIntent.putExtra(EXTRA_PHONE_NUMBER, mPhone);
        smsIntent.putExtra(EXTRA_COUNTRY_CODE, mCountryCode);
        smsIntent.putExtra("request_url", mPwd);
        context.startActivity(smsIntent);
    }

    public static void goToRegisterActivity(Context context, String url) {
        Intent registerIntent = new Intent(context, RegisterActivity.class);
        // RegisterActivity receives the target URL, while gotoRegisterWebActivity passes only the
        // originating page.
        registerIntent.putExtra(EXTRA_REGISTER_URL, url);
        context.startActivity(registerIntent);
    }

    public static void gotoRegisterWebActivity(Context context, String fromPage) {
        Intent registerIntent = new Intent(context, RegisterWebActivity.class);
        registerIntent.putExtra(EXTRA_REGISTER_FROM, fromPage);
        context.startActivity(registerIntent);
    }

    public static void showSpocClazzDashBoardActivity(Context context, String classId, String className) {
        Intent intent = new Intent(context, ClazzDashBoardActivity.class);
        // "class_id" and "class_name" are the same literal keys used by the outline and discussion
        // launchers.
        intent.putExtra("class_id", classId);
        intent.putExtra("class_name", className);
        context.startActivity(intent);
    }

    public static void showSpocClazzInfoActivity(Context context, ClassDetail edxClass) {
        Intent intent = new Intent(context, ClazzInfoActivity.class);
        // The info and QR screens both read the whole ClassDetail under EXTRA_EDX_CLASS.
        intent.putExtra(EXTRA_EDX_CLASS, edxClass);
        context.startActivity(intent);
    }

    public static void showSpocClazzInfoQRActivity(Context context, ClassDetail edxClass) {
        Intent intent = new Intent(context, ClazzInfoQRActivity.class);
        intent.putExtra(EXTRA_EDX_CLASS, edxClass);
        context.startActivity(intent);
    }

    public static void showSpocClazzMemberActivity(Context context, String classId, String className) {
        // The id is passed through UrlUtil.encode before being appended, giving "<API
        // host>/m/course/spoc/member?id=<encoded id>". className becomes the page title.
        classId = UrlUtil.encode(classId);
        String url = Config.getInstance().getApiHostURL().concat("/m/course/spoc/member?id=").concat(classId);
        showSimpleH5Url(context, url, className);
    }

    public static void showClazzDiscussActivity(Context context, String classId) {
        Intent intent = new Intent(context, ClazzDiscussionActivity.class);
        intent.putExtra("class_id", classId);
        context.startActivity(intent);
    }

    public static void showClazzSurveyListActivity(Context context, String classId, ClassDetail.SpocPolicy spocPolicy) {
        Intent intent = new Intent(context, SurveyListActivity.class);
        intent.putExtra("class_id", classId);
        // The policy object travels whole as an extra under EXTRA_SPOC_POLICY.
        intent.putExtra(EXTRA_SPOC_POLICY, spocPolicy);
        context.startActivity(intent);
    }

    /**
     * Despite its name, scheduleId is a Schedule object, stored whole under EXTRA_SPOC_SCHEDULE.
     * The status int goes under EXTRA_SPOC_SURVEY_STATUS.
     */
    public static void showSpocSurveyDetail(Context context, String courseId, ClassDetail.Schedule scheduleId, int status) {
        Intent intent = new Intent(context, SurveyDetailActivity.class);
        intent.putExtra("class_id", courseId);
        intent.putExtra(EXTRA_SPOC_SCHEDULE, scheduleId);
        intent.putExtra(EXTRA_SPOC_SURVEY_STATUS, status);
        context.startActivity(intent);
    }

    public static void showSpocOutlineActivity(Context context, String classId, String className) {
        Intent intent = new Intent(context, SpocOutlineActivity.class);
        intent.putExtra("class_id", classId);
        intent.putExtra("class_name", className);
        context.startActivity(intent);
    }


    public static void showSpocSignActivity(Context context, String classId, String className) {
        classId = UrlUtil.encode(classId);
        // Same pattern as the member page with path "/m/course/spoc/sign": "<API
        // host>/m/course/spoc/sign?id=<encoded id>".
        String url = Config.getInstance().getApiHostURL().concat("/m/course/spoc/sign?id=").concat(classId);
        showSimpleH5Url(context, url, className);
    }

    public static void showLivePlayback(Context context, Playback playback) {
        Intent intent = new Intent(context, LivePlaybackPlayActivity.class);
        // Only the uuid is sent, so the player must load the rest of the playback itself. A null
        // playback fails here.
        intent.putExtra("uuid", playback.getUuid());
        context.startActivity(intent);
    }

    public static void showSimpleH5Url(Context context, String url, String title) {
        Intent intent = new Intent(context, SimpleH5Activity.class);
        intent.putExtra("h5_url", url);
        // Literal key equal to EXTRA_H5_TITLE. Every H5 launch in this class passes through here,
        // including the SPOC member and sign pages.
        intent.putExtra("h5_title", title);
        context.startActivity(intent);
    }


}
