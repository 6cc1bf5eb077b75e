/*
 * Payload of an enrollment-change event, holding the course id, the enrollment action and a Spam
 * value, each filled through a setter.
 */
package com.huawei.common.business.analytic.model;

public class ChangeEnrollmentEvent {
    /**
     * Action values for setEnrollment_action, which itself accepts any string without checking it
     * against these.
     */
    public static final String ENROLL = "enroll";
    public static final String UNENROLL = "unenroll";
    private String course_id;
    private String enrollment_action;
    private Spam spam;

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public void setEnrollment_action(String enrollment_action) {
        this.enrollment_action = enrollment_action;
    }

    public void setSpam(Spam spam) {
        this.spam = spam;
    }
}
