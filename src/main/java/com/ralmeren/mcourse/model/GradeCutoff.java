/*
 * Gson model holding one float threshold, read from the capitalized JSON key "Pass".
 */
package com.ralmeren.mcourse.model;

import com.google.gson.annotations.SerializedName;

public class GradeCutoff {

    @SerializedName("Pass")
    private float pass;

    public void setPass(float pass) {
        this.pass = pass;
    }

    public float getPass() {
        return pass;
    }
}
