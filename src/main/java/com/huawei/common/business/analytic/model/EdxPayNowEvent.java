/*
 * Pay-now click event with the fixed name "pay_now_click", whose payload holds the course key and
 * user id passed to the constructor.
 */
package com.huawei.common.business.analytic.model;

public class EdxPayNowEvent extends EdxBaseEvent {

    private Event event = new Event();

    public EdxPayNowEvent(String course_key, String user_id) {
        super("pay_now_click");
        // The outer class writes the nested class's private fields directly, which Java allows
        // within one top-level class, bypassing the setters.
        event.course_key = course_key;
        event.user_id = user_id;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public static class Event {
        private String course_key;
        private String user_id;

        public String getCourse_key() {
            return course_key;
        }

        public void setCourse_key(String course_key) {
            this.course_key = course_key;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }
}
