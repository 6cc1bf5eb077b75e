package com.huawei.common.business;

import android.widget.EditText;

import com.huawei.common.base.R;

import org.soltenex.mobile.testing.AppDriver;

/** What the business-part tests do beside AppDriver: type into a field of the screen that shows, the way to a post. */
public final class BusinessTesting {
    private BusinessTesting() {
    }

    public static void type(AppDriver app, int id, String text) {
        ((EditText) app.current().findViewById(id)).setText(text);
        app.settle();
    }

    /** Alice's way to the cloud course's #General discussion topic: Home, the course in my learning, Discussion. */
    public static AppDriver generalTopic() {
        return AppDriver.home("alice").tapIn(org.soltenex.mobile.R.id.learning_layout, "Cloud Computing Basics").tap("Discussion").tap("#General");
    }

    /** The topic's add-post button: the new post's screen. */
    public static void addPost(AppDriver app) {
        app.current().findViewById(R.id.add_post_btn).performClick();
        app.settle();
    }
}
