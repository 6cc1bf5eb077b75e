/*
 * Exam-page click event with the fixed name "exam-page"; the constructor copies the user id, both
 * levels' titles and positions and the link into a nested Event payload. The outer class exposes
 * no accessor for the payload, so within this class the constructor is where it gets filled, while
 * Event's own getters and setters serve code that holds an Event instance.
 */
package com.huawei.common.business.analytic.model;

public class ExamPageEvent extends EdxBaseEvent {

    private Event event = new Event();

    public ExamPageEvent(String user_id, String firstLevelTitle, int firstLevelPosition, String secondLevelTitle,
                         int secondLevelPosition, String linker) {
        super("exam-page");
        // Assigns straight to the nested class's private fields, which Java permits inside the
        // same top-level class, without going through the setters below.
        event.user_id = user_id;
        event.firstLevelTitle = firstLevelTitle;
        event.firstLevelPosition = firstLevelPosition;
        event.secondLevelTitle = secondLevelTitle;
        event.secondLevelPosition = secondLevelPosition;
        event.linker = linker;
    }

    /**
     * Static nested class, so an Event can be built on its own without an ExamPageEvent; its
     * positions are primitive ints and default to 0.
     */
    public static class Event {
        private String user_id;
        private String firstLevelTitle;
        private int firstLevelPosition;
        private String secondLevelTitle;
        private int secondLevelPosition;
        private String linker;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getFirstLevelTitle() {
            return firstLevelTitle;
        }

        public void setFirstLevelTitle(String firstLevelTitle) {
            this.firstLevelTitle = firstLevelTitle;
        }

        public int getFirstLevelPosition() {
            return firstLevelPosition;
        }

        public void setFirstLevelPosition(int firstLevelPosition) {
            this.firstLevelPosition = firstLevelPosition;
        }

        public String getSecondLevelTitle() {
            return secondLevelTitle;
        }

        public void setSecondLevelTitle(String secondLevelTitle) {
            this.secondLevelTitle = secondLevelTitle;
        }

        public int getSecondLevelPosition() {
            return secondLevelPosition;
        }

        public void setSecondLevelPosition(int secondLevelPosition) {
            this.secondLevelPosition = secondLevelPosition;
        }

        public String getLinker() {
            return linker;
        }

        public void setLinker(String linker) {
            this.linker = linker;
        }

    }
}
