/*
 * Holds the string constant naming the mooc download course type.
 */
package com.ralmeren.mcourse.views.downloadmanager.model;

public class DownloadCourseType {

    public static final String TYPE_MOOC = "mooc";
}
