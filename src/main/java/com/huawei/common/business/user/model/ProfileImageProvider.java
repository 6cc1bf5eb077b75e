/*
 * Contract for any object that can supply a ProfileImage.
 */
package com.huawei.common.business.user.model;

public interface ProfileImageProvider {

    ProfileImage getProfileImage();
}
