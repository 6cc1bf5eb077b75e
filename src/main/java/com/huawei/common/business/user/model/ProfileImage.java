package com.huawei.common.business.user.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user's avatar as the account answer gives it (JSON "profile_image"). Serializable, because
 * the models that hold it travel in Intents.
 */
public class ProfileImage implements Serializable {
    @SerializedName("has_image")
    private boolean hasImage;

    @SerializedName("image_url_full")
    private String imageUrlFull;

    public boolean hasImage() {
        return hasImage;
    }

    public String getImageUrlFull() {
        return imageUrlFull;
    }
}
