/*
 * Analytics event for third-party content interactions, with constants that name the source, the
 * button and the event type. The @StringDef annotations let Android lint check that string
 * arguments come from those constants. A caller fills an Event's public fields through
 * EventBuilder, passes build() into the constructor together with an event name, and then calls
 * log(), which hands the whole object to EdxAnalyticsServiceKtxKt.log.
 */
package com.huawei.common.business.analytic.model;

import androidx.annotation.StringDef;

import com.huawei.common.business.analytic.EdxAnalyticsServiceKtxKt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ThirdPartEvent extends EdxBaseEvent {

    public static final String SOURCE_XIMA = "ximalaya";

    public static final String BUTTON_START_PLAY = "start_play";
    public static final String BUTTON_CONTINUE = "continue";
    public static final String BUTTON_MORE = "more";

    public static final String THIRD_BUTTON_CLICK = "third_button_click";
    public static final String THIRD_CARD_CLICK = "third_card_click";
    public static final String THIRD_CONTENT_ABOUT = "third_content_about";

    /**
     * Payload sent with this event; setEvent can swap it before log is called.
     */
    private Event event;

    public ThirdPartEvent(String name, Event event) {
        super(name);
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    /**
     * SOURCE retention keeps these annotations only for compile-time lint checks, so nothing
     * restricts the values at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({SOURCE_XIMA})
    public @interface Source {
    }

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({BUTTON_START_PLAY, BUTTON_CONTINUE, BUTTON_MORE})
    public @interface ButtonType {
    }

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({THIRD_BUTTON_CLICK, THIRD_CARD_CLICK, THIRD_CONTENT_ABOUT})
    public @interface EventType {
    }

    /**
     * Plain holder with public fields; any field the builder does not set stays null.
     */
    public static class Event {

        public String third_source;

        public String content_type;

        public String content_id;

        public String content_name;

        public String button_type;
    }

    public static class EventBuilder {

        /**
         * Each builder owns exactly one Event. build() returns that same instance every time, so a
         * setter called after build still changes the event that was already handed out.
         */
        private final Event event = new Event();

        public EventBuilder setThirdSource(@Source String third_source) {
            event.third_source = third_source;
            return this;
        }

        public EventBuilder setContentType(String content_type) {
            event.content_type = content_type;
            return this;
        }

        public EventBuilder setContentId(String content_id) {
            event.content_id = content_id;
            return this;
        }

        public EventBuilder setContentName(String content_name) {
            event.content_name = content_name;
            return this;
        }

        public EventBuilder setButtonType(@ButtonType String button_type) {
            event.button_type = button_type;
            return this;
        }

        public Event build() {
            return event;
        }
    }

    /**
     * Logs this object together with whatever Event is set at the moment of the call.
     */
    public void log() {
        EdxAnalyticsServiceKtxKt.log(this);
    }
}
