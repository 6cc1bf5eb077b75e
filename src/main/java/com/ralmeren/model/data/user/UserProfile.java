package com.ralmeren.model.data.user;

import android.text.TextUtils;

/**
 * Nick name and picture of a user, as kept by UserProfileCache.
 */
public class UserProfile {

    private String nickName;

    private String userImage;

    public UserProfile() {
    }

    public UserProfile(String nickName, String userImage) {
        this.nickName = nickName;
        this.userImage = userImage;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserImage() {
        return userImage;
    }

    /**
     * True when the profile has neither a nick name nor a picture.
     */
    public boolean isUserProfileEmpty() {
        return TextUtils.isEmpty(nickName) && TextUtils.isEmpty(userImage);
    }
}
