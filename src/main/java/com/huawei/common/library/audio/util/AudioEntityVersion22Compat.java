/*
 * Plain holder for one audio entry that can travel both in a Parcel and through Java
 * serialization. writeToParcel and the Parcel constructor must keep the same field order: media
 * id, title, URI, duration, queue id; changing one without the other misreads every field after
 * the change.
 */
package com.huawei.common.library.audio.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * @description 精简版的音频类
 */
public class AudioEntityVersion22Compat implements Serializable, Parcelable {
    /**
     * Parcelable requires this static CREATOR to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<AudioEntityVersion22Compat> CREATOR = new Creator<AudioEntityVersion22Compat>() {
        @Override
        public AudioEntityVersion22Compat createFromParcel(Parcel in) {
            return new AudioEntityVersion22Compat(in);
        }

        @Override
        public AudioEntityVersion22Compat[] newArray(int size) {
            return new AudioEntityVersion22Compat[size];
        }
    };
    public String mMediaId;
    public CharSequence mTitle;
    public String mMediaUri;
    public long mResourceTime;
    public long mQueueId;

    public AudioEntityVersion22Compat(Parcel in) {
        mMediaId = in.readString();
        mTitle = in.readString();
        mMediaUri = in.readString();
        mResourceTime = in.readLong();
        mQueueId = in.readLong();
    }

    /**
     * Used by AudioEntityFactory, which fills the public fields directly.
     */
    public AudioEntityVersion22Compat(){
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMediaId);
        // The title is written as text, so it comes back as a String, and a null title comes back
        // as null.
        dest.writeString(mTitle == null ? null : mTitle.toString());
        dest.writeString(mMediaUri);
        dest.writeLong(mResourceTime);
        dest.writeLong(mQueueId);
    }
}
