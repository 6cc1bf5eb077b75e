/*
 * Wraps an HTML fragment in a full page: style markup from the asset
 * js/edx_course_introduce_style.html goes before the body, and a script from
 * js/edx_course_introduce_img.js goes after it.
 */
package com.ralmeren.mcourse.utils;

import android.content.Context;

import com.ralmeren.utils.tools.FileUtils;

import java.io.File;
import java.io.IOException;

public class HtmlUtil {

    public static String formatCourseIntroduceHtml(Context context, String html) {
        try {
            // 0. style
            String styleStr = FileUtils.loadTextFileFromAssets(context, "js" + File.separator + "edx_course_introduce_style.html");
            // 1. img
            String imgStr = FileUtils.loadTextFileFromAssets(context, "js" + File.separator + "edx_course_introduce_img.js");
            // 2. head, body, img, end
            html = "<html>" + styleStr + "<body>" + html + "</body>" + imgStr + "</html>";
        } catch (OutOfMemoryError e) {
            // html is reassigned only after both assets load, so on an IOException or
            // OutOfMemoryError the fragment is returned unwrapped.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return html;
    }

}
