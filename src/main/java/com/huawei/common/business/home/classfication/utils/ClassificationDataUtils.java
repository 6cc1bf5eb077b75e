/*
 * Recognizes which category a key names by checking it against fixed two-entry label lists, mostly
 * a Chinese label paired with an English one, so either display language maps to the same
 * category. Each predicate returns false for null and otherwise does an exact, case-sensitive
 * match using String.equals.
 */
package com.huawei.common.business.home.classfication.utils;

import java.util.Arrays;
import java.util.List;

public class ClassificationDataUtils {

    private static final List<String> KEY_SET_COURSE = Arrays.asList("课程类型", "Course Type");
    private static final List<String> KEY_SET_DEPT = Arrays.asList("部门", "Department");
    private static final List<String> KEY_SET_ELITE = Arrays.asList("战略预备队", "HuaWei Elite Teams");
    private static final List<String> KEY_SET_LEARN = Arrays.asList("任职学习", "C Learning");
    private static final List<String> KEY_SET_COMMON = Arrays.asList("通用课程", "Common Skills");
    private static final List<String> KEY_SET_HU = Arrays.asList("华为大学", "Huawei University");
    /**
     * Both entries are the same string, so only that one spelling is recognized as this category.
     */
    private static final List<String> KEY_SET_FEATURE = Arrays.asList("可维护精品课程", "可维护精品课程");
    private static final List<String> KEY_SET_CERTIFICATE = Arrays.asList("仅查看证书课", "Only Certificate");
    private static final List<String> KEY_SET_LANGUAGE = Arrays.asList("语言", "Language");

    /**
     * The match is exact, so a differently cased or padded key such as "course type" or "Course
     * Type " returns false.
     */
    public static boolean isCourseType(String key) {
        return key != null && KEY_SET_COURSE.contains(key);
    }

    public static boolean isDepartment(String key) {
        return key != null && KEY_SET_DEPT.contains(key);
    }

    public static boolean isElite(String key) {
        return key != null && KEY_SET_ELITE.contains(key);
    }

    public static boolean isLearn(String key) {
        return key != null && KEY_SET_LEARN.contains(key);
    }

    public static boolean isCommon(String key) {
        return key != null && KEY_SET_COMMON.contains(key);
    }

    public static boolean isHU(String key) {
        return key != null && KEY_SET_HU.contains(key);
    }

    public static boolean isFeature(String key) {
        return key != null && KEY_SET_FEATURE.contains(key);
    }

    public static boolean isCertificate(String key) {
        return key != null && KEY_SET_CERTIFICATE.contains(key);
    }

    public static boolean isLanguage(String key) {
        return key != null && KEY_SET_LANGUAGE.contains(key);
    }
}
