/*
 * Recognizes portal links and simple user input with regular expressions. Each get*Matcher returns
 * a Matcher that has not yet matched, so callers must run matches() or find() before reading
 * groups, which carry ids such as course keys, thread ids or numeric exam ids. The URL matchers
 * are package-private, while the local-PDF, country-code and email matchers and also hasEmoji and
 * isPhone are public.
 */
package com.ralmeren.utils.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MatchUtil {
    /**
     * [^/] ends a segment only at a slash, so with matches() a link ending in
     * /micro/A+B+microcourse/about yields group(1) "A+B+microcourse".
     */
    private static final String MICRO_COURSE_REGX = "http.*portal.example.*/micro/([^/]+\\+[^/]+\\+microcourse).*";//微专业
    /**
     * Unlike the course pattern below, this one has no host part and needs three plus-joined
     * segments; for example, /courses/A+B+C/about gives "A+B+C".
     */
    private static final String MOOC_CLASS_REGX="http.*/courses/([^/]+\\+[^/]+\\+[^/]+)/about.*";//公开课
    private static final String MOOC_COURSE_REGX="http.*portal.example.*/courses/([^/]+\\+[^/]+)/about.*";//公开课
    private static final String MOOC_COURSEWARE_REGX="http.*portal.example.*/courses/([^/]+\\+[^/]+)/courseware/([a-z0-9A-Z]+)/([a-z0-9A-Z]+).*";//公开课课件
    private static final String MOOC_THREAD_DETAIL_REGEX = "http.*portal.example.*/courses/.*/discussion/forum/course/threads/([a-z0-9A-Z]+)";//公开课讨论详情
    private static final String SUBPORTAL_THREAD_DETAIL_REGEX = "http.*portal.example.*tab_name=([a-z0-9A-Z]+)&post_id=([a-z0-9A-Z]+)";//主题讨论详情
    private static final String SPOC_CLASS_REGX ="http.*/spoc/([^/]+\\+[^/]+\\+[^/]+)/about.*";//spoc
    private static final String SPOC_COURSE_REGX = "http.*portal.example.*/portal/spoc/([^/]+\\+[^/]+)/about.*";//spoc
    private static final String PROGRAM_REGX = "http.*portal.example.*/programs/([^/]+)/about.*";//专项课程
    private static final String SUBPORTAL_REGX = "http.*portal.example.*/subportal/.*/([0-9]+).*";//主题班
    /**
     * The address must end in a dot followed by two or more letters, and each domain label may
     * contain inner hyphen groups between letters or digits.
     */
    private static final String REGEX_EMAIL = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";//邮箱
    private static final String REGEX_PHONE = "^[0-9]+$";//纯数字
    private static final String REGEX_LOCAL_PDF = ".*file=.*encrypted.pdf";//本地加密pdf的url
    private static final String EXAM_REGEX = "http.*portal.example.*/exam/([0-9]+)/about.*";//考试板块
    private static final String LIVE_VIEW_REGX = "http.*portal.example.*/view_live/(.*)";//直播课程
    private static final String LIVE_PLAYBACK_REGEX = "http.*portal.example.*/playback/(.*)/about";//直播回放
    private static final String LIVE_ABOUT_REGEX = "http.*portal.example.*/live/(.*)/about";//直播详情
    private static final String LIVES_PLAYBACK_REGEX = "http.*portal.example.*/lives/(.*)/about";//直播回放
    /**
     * The lookbehind and lookahead keep the parentheses out of the match, so find() on "Name (+1)"
     * returns "+1"; \S+ rejects any whitespace inside.
     */
    private static final String COUNTRYC_CODE_REGX = "(?<=\\()(\\S+)(?=\\))";//国家编码中内容
    //判断本地加密pdf
    public static Matcher getLocalPdfMatcher(String url){
        String regex = REGEX_LOCAL_PDF;
        return getUrlMatcher(url,regex);
    }

    private static Matcher getUrlMatcher(String url, String regex) {
        // The pattern is compiled again on every call; nothing is cached between calls.
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(url);
    }

    //判断微专业课程
    static Matcher getMicroMatcher(String url) {

        String regex = MICRO_COURSE_REGX;
        return getUrlMatcher(url, regex);
    }

    //判断公开课班级
    static Matcher getMoocClassMatcher(String url) {

        String regex = MOOC_CLASS_REGX;
        return getUrlMatcher(url, regex);
    }
    //判断公开课
    static Matcher getMoocCourseMatcher(String url) {
        String regex = MOOC_COURSE_REGX;
        return getUrlMatcher(url, regex);
    }
    //判断公开课课程
    static Matcher getMoocCoursewareMatcher(String url) {
        String regex = MOOC_COURSEWARE_REGX;
        return getUrlMatcher(url, regex);
    }
    //判断公开课课程讨论
    static Matcher getMoocThreadMatcher(String url){
        String regex = MOOC_THREAD_DETAIL_REGEX;
        return getUrlMatcher(url, regex);
    }
    static Matcher getSubportalThreadMatcher(String url){
        String regex = SUBPORTAL_THREAD_DETAIL_REGEX;
        return getUrlMatcher(url, regex);
    }
    //判断spoc课程
    static Matcher getSpocClassMatcher(String url) {

        String regex =SPOC_CLASS_REGX;
        return getUrlMatcher(url, regex);
    }
    //判断spoc课程
    static Matcher getSpocCourseMatcher(String url){
        String regex = SPOC_COURSE_REGX;
        return getUrlMatcher(url, regex);
    }
    static Matcher getProgramMatcher(String url){
        String regex = PROGRAM_REGX;
        return getUrlMatcher(url, regex);
    }
    static Matcher getSubportalMatcher(String url){
        String regex = SUBPORTAL_REGX;
        return getUrlMatcher(url, regex);
    }
    static Matcher getExamMatcher(String url){
        String regex = EXAM_REGEX;
        return getUrlMatcher(url, regex);
    }

    static Matcher getLiveViewMatcher(String url){
        // Drops the query string first, because the trailing (.*) group would otherwise swallow
        // it: ".../view_live/42?from=app" becomes ".../view_live/42", and group(1) is "42".
        if (url.contains("?")){
            String[] urls = url.split("\\?");
            url = urls[0];
        }
        String regex = LIVE_VIEW_REGX;
        return getUrlMatcher(url, regex);
    }

    static Matcher getLivePlaybackMatcher(String url){
        String regex = LIVE_PLAYBACK_REGEX;
        return getUrlMatcher(url, regex);
    }
    static Matcher getLiveAboutMatcher(String url){
        String regex = LIVE_ABOUT_REGEX;
        return getUrlMatcher(url, regex);
    }
    static Matcher getLivesPlaybackMatcher(String url){
        String regex = LIVES_PLAYBACK_REGEX;
        return getUrlMatcher(url, regex);
    }

    /**
     * dial code中获取国家编码信息
     */
    public static Matcher getCountryCodeMatcher(String code){
        String regex = COUNTRYC_CODE_REGX;
        return getUrlMatcher(code, regex);
    }

    /**
     * 判断是否为邮箱
     */
    public static Matcher getEmailMatcher(String email){
        String regex = REGEX_EMAIL;
        return getUrlMatcher(email, regex);
    }

    /**
     * 查看是否有emoji表情
     */
    public static boolean hasEmoji(String string){
        // Java reads the surrogate pairs in this pattern as code points, so the first two classes
        // cover U+1F000 to U+1F7FF and the third covers U+2600 to U+27FF; find() returns true at
        // the first such character anywhere in the string.
        String re = "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]";
        Pattern p = Pattern.compile(re);
        Matcher m = p.matcher(string);
        return m.find();
    }

    public static boolean isPhone(String phone){
        String regex = REGEX_PHONE;
        // matches() needs the whole string to be digits, at least one of them, so "+86 123" or
        // "123-4" return false.
        return Pattern.compile(regex).matcher(phone).matches();
    }
}
