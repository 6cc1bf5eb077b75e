package com.huawei.common.business.user.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user's profile picture as the portal's account API gives it.
 */
public class ProfileImage implements Serializable {

    @SerializedName("image_url_full")
    private String imageUrlFull;

    @SerializedName("has_image")
    private boolean hasImage;

    public String getImageUrlFull() {
        return imageUrlFull;
    }

    public boolean hasImage() {
        return hasImage;
    }
}
