/*
 * String helpers for masking phone numbers, picking a localized title, extracting the part of a
 * page id after `pages/`, and phone/email/region checks. Also SHA-1 hex hashing, MIME type lookup
 * from a file extension, and reducing a `course-v1:` id. Several helpers read the app language or
 * show toasts, so they need the Android environment.
 */
package com.ralmeren.utils.tools;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.huawei.common.utils.EmptyHelper;
import com.huawei.common.utils.other.Language;
import com.huawei.common.utils.other.ToastUtils;
import com.ralmeren.baselibrary.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import okhttp3.MediaType;


public class StringUtil {
    public static final Charset UTF_8 = Charset.forName("UTF-8");



    /**
     * Characters at indexes 3–6 become `*`. `abcdefghijk` gives `abc****hijk`, a 7-character input
     * gives `abc****`, and null, empty or 6 characters or fewer are returned unchanged.
     */
    public static String getMaskPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() <= 6) {
            return phone;
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < phone.length(); i++) {
            char c = phone.charAt(i);
            if (i >= 3 && i <= 6) {
                builder.append('*');
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    public static String getTitle(String title, String enTitle) {

        // The English title is used only when the app language is English and `enTitle` is
        // non-empty. Otherwise `title` is returned, even if it is empty.
        if (Language.isENLanguage() && EmptyHelper.isNotEmpty(enTitle)) {
            return enTitle;
        }

        return title;

    }


    public static String getPageId(String pageId) {
        if (EmptyHelper.isEmptyOrNull(pageId)) {
            return "";
        }
        String pages = "pages/";
        if (!pageId.contains(pages)) {
            return "";
        }
        // Everything after the first `pages/` is returned, so `x/pages/y/z` gives `y/z`.
        int index = pageId.indexOf(pages);
        String nonce = pageId.substring(index + pages.length());
        return nonce;
    }


    public static boolean isMobileNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        // Only 11-character inputs with one of the listed three-character prefixes followed by
        // eight digits match.
        String regex = "^((13[0-9])|(15[^4])|(18[0-9])|(17[0-8])|(14[57]))\\d{8}$";

        return phoneNumber.matches(regex);
    }

    public static String SHA1(String content) {
        String sha1;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // ISO-8859-1 maps one char to one byte, so `content.length()` covers the whole array.
            // Chars above U+00FF are encoded as `?`. Null content throws.
            digest.update(content.getBytes("iso-8859-1"), 0, content.length());
            byte[] sha1Hash = digest.digest();
            sha1 = convertToHex(sha1Hash);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // If the digest or charset is unavailable, the input is returned unhashed.
            sha1 = content;
        }
        return sha1;
    }

    // Lower-case hex, high nibble first
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            // The `& 0x0F` removes sign-extension bits, so byte 0xFF yields 15, not a negative
            // value. The do-while runs twice per byte, so 0xA5 becomes `a5`.
            int  halfBite = (b >>> 4) & 0x0F;
            int  twoHalf = 0;
            do {
                buf.append((halfBite >= 0) && (halfBite <= 9) ? (char) ('0' + halfBite) : (char) ('a' + (halfBite - 10)));
                halfBite = b & 0x0F;
            } while (twoHalf++ < 1);
        }
        return buf.toString();
    }

    private static String getExtension(File file) {
        String ext;
        String fileName = file.getName();
        int    i        = fileName.lastIndexOf(".");

        // Text after the last dot: `a.tar.gz` gives `gz`, while a leading dot as in `.profile` or
        // no dot gives an empty string.
        if (i > 0) {
            ext = fileName.substring(i + 1);
        } else {
            ext = "";
        }
        return ext;
    }

    public static MediaType getMimeType(File file) {
        String extension = getExtension(file);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (EmptyHelper.isNotEmpty(mimeType)) {
            MediaType mediaType = MediaType.parse(mimeType);
            return mediaType;
        }
        // Null when the extension is unknown to `MimeTypeMap`.
        return null;
    }

    public static String getCountryNameFromCode(String regionCode) throws Exception {
        if (EmptyHelper.isEmpty(regionCode)) {
            return "";
        }
        // Exactly two ASCII letters pass. The region's name is then shown in the device's default
        // locale, e.g. `de` in an English locale. Anything else throws.
        if (isValidBcp47Alpha(regionCode.toUpperCase(Locale.ROOT), 2, 2)) {
            return new Locale("", regionCode).getDisplayCountry();
        } else {
            throw new Exception("Invalid region: " + regionCode);
        }
    }

    private static boolean isValidBcp47Alpha(String code, int minLength, int maxLength) {
        int length = code.length();
        if (length < minLength || length > maxLength) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            char c = code.charAt(i);
            if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z')) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmailValide(String userName, Context context) {
        // The only check is for an `@`. On failure a centred toast is shown before returning
        // false, so this must run on a thread that can show toasts.
        if (TextUtils.isEmpty(userName) || !userName.contains("@")) {
            ToastUtils.toastCenterShort(context, context.getString(R.string.input_email));
            return false;
        }
        return true;
    }


    public static String getEdxCourseId(String courseId){
        if (!TextUtils.isEmpty(courseId) && courseId.startsWith("course-v1:")) {
            int lastIndex = courseId.lastIndexOf("+");

            // `course-v1:` is 10 characters. `course-v1:Org+Num+Run` gives `Org+Num`. Without a
            // `+` after the prefix, the id is returned unchanged.
            if (lastIndex > 10) {
                courseId = courseId.substring(10, lastIndex);
            }

        }
        return courseId;

    }

}
