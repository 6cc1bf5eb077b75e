@file:JvmName("CheatingConfigKt")

package com.ralmeren.mexam.model

// 开启
const val ENABLE = 1

// 关闭
const val DISABLE = 0
