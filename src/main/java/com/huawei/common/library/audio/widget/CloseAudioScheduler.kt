package com.huawei.common.library.audio.widget
