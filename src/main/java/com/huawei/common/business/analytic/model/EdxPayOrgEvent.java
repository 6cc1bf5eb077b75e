/*
 * Organisation-payment confirmation event with the fixed name "pay_org_confirm", carrying the
 * course key, user id and confirmed flag given to the constructor.
 */
package com.huawei.common.business.analytic.model;

public class EdxPayOrgEvent extends EdxBaseEvent {

    private Event event = new Event();

    public EdxPayOrgEvent(String course_key, String user_id, boolean confirmed) {
        super("pay_org_confirm");
        event.course_key = course_key;
        event.user_id = user_id;
        event.confirmed = confirmed;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    /**
     * Non-static inner class, so each Event is tied to an enclosing EdxPayOrgEvent and must be
     * created through one, as order.new Event(); EdxPayNowEvent's Event is static instead and
     * needs no enclosing instance.
     */
    public class Event {
        private String course_key;
        private String user_id;
        private boolean confirmed;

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

        public boolean isConfirmed() {
            return confirmed;
        }

        public void setConfirmed(boolean confirmed) {
            this.confirmed = confirmed;
        }

    }
}
