/*
 * Turns a string into the lowercase 32-character hex form of its 16-byte MD5 digest. encoder uses
 * the platform default charset and returns "" for null or empty input or a missing algorithm. md5
 * always uses UTF-8 and returns null on any exception, including a null src.
 */
package com.huawei.common.utils.other;

import android.text.TextUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具类
 */
public class MD5Utils {

    /**
     * MD5工具类的加密接口
     *
     * @param text 要加密字符串
     * @return 返回加密后的字符串
     */
    public static String encoder(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String result = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5"); // 使用MD5加密协议

            // With the default charset, the digest of non-ASCII text depends on the device
            // setting, unlike md5, which fixes UTF-8.
            messageDigest.update(text.getBytes(Charset.defaultCharset())); // 字符串字节数组方式加密
            byte[] resultByteArray = messageDigest.digest(); // 字节数组转换

            // 通过Utils把byte数据转换成hex字符串
            StringBuffer buf = new StringBuffer("");
            for (int i = 0; i < resultByteArray.length; i++) {
                // int字节转换：
                int value = resultByteArray[i];
                if (value < 0) {
                    // Java bytes are signed. Adding 256 maps -128..-1 to 128..255, so byte -1
                    // (0xFF) becomes 255 and prints as ff.
                    value += 256;
                }
                // 如果是1位的情况补零
                if (value < 16) {
                    // Without the pad, value 10 would print just "a" and shift every later byte.
                    // With it, 10 gives "0a", keeping every byte at two characters.
                    buf.append("0");
                }
                buf.append(Integer.toHexString(value));
            }
            result = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 加密
     *
     * @param src 加密字符串
     * @return 加密后的结果
     */
    public static String md5(String src) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Fixing UTF-8 keeps the hash of non-ASCII text the same on every device. The same
            // text hashed by encoder can differ.
            md.update(src.getBytes("utf-8"));
            byte digest[] = md.digest();
            int value;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < digest.length; offset++) {
                value = digest[offset];
                if (value < 0) {
                    value += 256;
                }
                if (value < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(value));
            }
            return buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after a caught exception, such as a null src.
        return null;
    }
}
