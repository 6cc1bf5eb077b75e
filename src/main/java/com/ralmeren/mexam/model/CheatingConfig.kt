/*
 * Serializable holder of anti-cheating settings kept as Int flags plus a check id; every flag
 * defaults to 0 except isExistCamera, which starts at 1.
 */
package com.ralmeren.mexam.model

import java.io.Serializable

class CheatingConfig : Serializable {
    /**
     * 身份认证相关
     */
    var isIdentifyCheck: Int = 0

    /**
     * 唯一检测标识
     */
    var againstCheatId: String? = null

    /**
     * 是否开启摄像头
     */
    var isOpenCamera: Int = 0

    /**
     * 是否开启屏幕采集
     */
    var isOpenScreenCapture: Int = 0

    /**
     * 是否开上传身份证
     */
    var isUploadIdCard: Int = 0


    /**
     * 是否存在摄像头
     */
    var isExistCamera: Int = 1

}
