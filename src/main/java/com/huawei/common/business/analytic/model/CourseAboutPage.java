/*
 * Course about-page analytics event whose payload records the path, course id and user id.
 */
package com.huawei.common.business.analytic.model;

public class CourseAboutPage extends EdxBaseEvent {

    /**
     * Stays null until setEvent is called; Event is an inner class, so it is created through an
     * instance, as page.new Event(path, courseId, userId).
     */
    private Event event;

    public void setEvent(Event event) {
        this.event = event;
    }

    public class Event {
        private String path;
        private String course_id;
        private String user_id;

        public Event(String path, String course_id, String user_id) {
            this.path = path;
            this.course_id = course_id;
            this.user_id = user_id;
        }
    }

    public CourseAboutPage(String name) {
        super(name);
    }
}
