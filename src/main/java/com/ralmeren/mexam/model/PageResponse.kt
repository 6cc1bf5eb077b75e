package com.ralmeren.mexam.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * @description 基础页面包装类
 */
data class PageResponse<T> constructor(

    @SerializedName("pageVO")
    var pageVO: PageVO?,

    var result: T?
) : Serializable
