/*
 * Holds a user account read from JSON by Gson, which fills each field from the key named in its
 * @SerializedName rather than from the Java field name. Name, nick name, contact, bio, country,
 * gender, education and birth year have setters and can be changed on the object. Username, staff
 * flag and profile image only have getters, so they keep the values that were read.
 */
package com.ralmeren.model.data.user;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.business.user.model.ProfileImage;

import java.io.Serializable;

/**
 * A user account as GET /api/user/v1/accounts/{username} gives it.
 */
public class Account implements Serializable {

    @SerializedName("username")
    private String username;

    @SerializedName("name")
    private String name;

    @SerializedName("nick_name")
    private String nickName;

    @SerializedName("email")
    private String email;

    @SerializedName("phone_number")
    private String phoneNumber;

    @SerializedName("bio")
    private String bio;

    @SerializedName("country")
    private String country;

    @SerializedName("gender")
    private String gender;

    @SerializedName("level_of_education")
    private String levelOfEducation;

    /**
     * Boxed Integer, so a missing or null birth year stays null instead of becoming 0; callers
     * must check for null before unboxing.
     */
    @SerializedName("year_of_birth")
    private Integer yearOfBirth;

    /**
     * Primitive boolean, so a missing or null is_staff key leaves it false.
     */
    @SerializedName("is_staff")
    private boolean isStaff;

    /**
     * Read-only here; no setter, so a new picture is not set on this object.
     */
    @SerializedName("profile_image")
    private ProfileImage profileImage;

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLevelOfEducation() {
        return levelOfEducation;
    }

    public void setLevelOfEducation(String levelOfEducation) {
        this.levelOfEducation = levelOfEducation;
    }

    public Integer getYearOfBirth() {
        return yearOfBirth;
    }

    public void setYearOfBirth(Integer yearOfBirth) {
        this.yearOfBirth = yearOfBirth;
    }

    public boolean isStaff() {
        return isStaff;
    }

    public ProfileImage getProfileImage() {
        return profileImage;
    }
}
