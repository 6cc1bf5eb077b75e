package com.huawei.common.business;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.ralmeren.model.api.authentication.LoginAPI;

import org.robolectric.Robolectric;
import org.soltenex.mobile.testing.AppDriver;

import java.util.List;
import java.util.function.Consumer;

/** What the business-part tests do beside AppDriver: sign in through the app's log-in, open a screen the app opens. */
public final class BusinessTesting {
    private BusinessTesting() {
    }

    /** Signs the user in with the app's own password log-in (token and profile stored as the app stores them). */
    public static void signIn(String user) {
        try {
            LoginAPI.getInstance().logInUsingEmail(user, user + "-pass");
        } catch (Exception e) {
            throw new AssertionError("log-in of " + user + " failed", e);
        }
    }

    /**
     * Lets an app router open its screen from a host activity (as the screen that calls it would), then follows
     * it with an AppDriver.
     */
    public static AppDriver open(Consumer<Activity> router) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        router.accept(host);
        return new AppDriver().settle();
    }

    public static void type(AppDriver app, int id, String text) {
        ((EditText) app.current().findViewById(id)).setText(text);
        app.settle();
    }

    static Context context(AppDriver app) {
        return app.current();
    }
}
