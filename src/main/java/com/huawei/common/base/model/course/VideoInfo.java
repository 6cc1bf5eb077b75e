/*
 * One video file's URL and file size, mapped from JSON and compared by value on both fields so
 * equal instances hash alike.
 */
package com.huawei.common.base.model.course;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoInfo implements Serializable{
    @SerializedName("url")
    public String url;
    @SerializedName("file_size")
    public long fileSize;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VideoInfo videoInfo = (VideoInfo) o;
        if (fileSize != videoInfo.fileSize) return false;
        return url != null ? url.equals(videoInfo.url) : videoInfo.url == null;
    }

    @Override
    public int hashCode() {
        int result = url != null ? url.hashCode() : 0;
        // Folds the 64-bit size into 32 bits by XOR of its halves; for example 2^32+1 folds to 0.
        result = 31 * result + (int) (fileSize ^ (fileSize >>> 32));
        return result;
    }
}
