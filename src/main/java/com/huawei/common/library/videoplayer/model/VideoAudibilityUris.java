/*
 * Holds one playback URI per quality level plus a default, and maps between a level and its URI in
 * both directions. The int lookup falls back to the default URI when the chosen slot is empty.
 * getAudibility steps down level by level only when that fallback is empty too. Instances are
 * built with chained add calls or the full constructor, and travel as a Parcelable whose field
 * order is fixed by writeToParcel and the Parcel constructor.
 */
package com.huawei.common.library.videoplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.common.library.videoplayer.widget.inter.IVideoAudibility;
import com.huawei.common.utils.EmptyHelper;

public class VideoAudibilityUris implements Parcelable {

    public String defaultUri;

    public String fasterUri;

    public String smoothUri;

    public String standardUri;

    public String highUri;

    public VideoAudibilityUris(String defaultUri, String fasterUri, String smoothUri, String standardUri, String highUri) {
        this.defaultUri = defaultUri;
        this.fasterUri = fasterUri;
        this.smoothUri = smoothUri;
        this.standardUri = standardUri;
        this.highUri = highUri;
    }

    public VideoAudibilityUris() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; reordering either side shifts
     * every URI into the wrong slot.
     */
    public VideoAudibilityUris(Parcel source) {
        defaultUri = source.readString();
        fasterUri = source.readString();
        smoothUri = source.readString();
        standardUri = source.readString();
        highUri = source.readString();
    }

    /**
     * Checks high first, then standard, smooth and faster, so when two slots hold the same URI the
     * higher level wins. The default URI is never matched, and a string matching no slot yields 0.
     */
    public int matchAudibility(String audibility) {
        if (audibility.equals(highUri)) {
            return IVideoAudibility.HIGHT;
        } else if (audibility.equals(standardUri)) {
            return IVideoAudibility.STANDARD;
        } else if (audibility.equals(smoothUri)) {
            return IVideoAudibility.SMOOTH;
        } else if (audibility.equals(fasterUri)) {
            return IVideoAudibility.FASTER;
        } else if (EmptyHelper.isEmpty(audibility)) {
            return 0;
        }
        return 0;
    }

    // Action：0 faster , 1 smooth , 2 standard , 3 high
    public String matchAudibility(int action) {
        // Starting from the default means an action outside the four known levels returns
        // defaultUri.
        String audibility = defaultUri;
        if (IVideoAudibility.FASTER == action) {
            audibility = fasterUri;
        }
        if (IVideoAudibility.SMOOTH == action) {
            audibility = smoothUri;
        }
        if (IVideoAudibility.STANDARD == action) {
            audibility = standardUri;
        }
        if (IVideoAudibility.HIGHT == action) {
            audibility = highUri;
        }
        // An empty slot for a known level also falls back to the default; with highUri empty and
        // defaultUri set, the high action returns defaultUri.
        if (EmptyHelper.isEmpty(audibility)) {
            audibility = defaultUri;
        }
        return audibility;
    }

    /**
     * Recurses with quality minus one only when matchAudibility gives an empty string, which needs
     * both that level's slot and defaultUri to be empty. Level 0 ends the recursion and is
     * returned as is, even when empty.
     */
    public String getAudibility(int quality) {
        if (0 == quality) {
            return matchAudibility(quality);
        } else {
            if (EmptyHelper.isEmpty(matchAudibility(quality))) {
                return getAudibility(--quality);
            } else {
                return matchAudibility(quality);
            }
        }
    }

    /**
     * Each add method overwrites one slot and returns this, so calls can be chained.
     */
    public VideoAudibilityUris addDefault(String audibilityUrl) {
        defaultUri = audibilityUrl;
        return this;
    }

    public VideoAudibilityUris addFaster(String audibilityUrl) {
        fasterUri = audibilityUrl;
        return this;
    }

    public VideoAudibilityUris addSmooth(String audibilityUrl) {
        smoothUri = audibilityUrl;
        return this;
    }

    public VideoAudibilityUris addStandard(String audibilityUrl) {
        standardUri = audibilityUrl;
        return this;
    }

    public VideoAudibilityUris addHigh(String audibilityUrl) {
        highUri = audibilityUrl;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(defaultUri);
        dest.writeString(fasterUri);
        dest.writeString(smoothUri);
        dest.writeString(standardUri);
        dest.writeString(highUri);
    }

    public static Parcelable.Creator<VideoAudibilityUris> CREATOR = new Parcelable.Creator<VideoAudibilityUris>() {

        @Override
        public VideoAudibilityUris[] newArray(int size) {
            return new VideoAudibilityUris[size];
        }

        @Override
        public VideoAudibilityUris createFromParcel(Parcel source) {
            return new VideoAudibilityUris(source);
        }
    };
}
