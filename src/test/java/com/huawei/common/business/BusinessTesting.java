package com.huawei.common.business;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralmeren.model.api.authentication.LoginAPI;

import org.robolectric.Robolectric;
import org.soltenex.mobile.testing.AppDriver;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** What the business-part tests do beside AppDriver: sign in through the app's log-in, open a screen the app opens. */
public final class BusinessTesting {
    private BusinessTesting() {
    }

    /**
     * Lets the next test's Application start again in this JVM: the app's start sets OkDownload's one instance,
     * which lives as long as the test JVM and may be set only once.
     */
    public static void freshApp() {
        try {
            java.lang.reflect.Field f = com.liulishuo.okdownload.OkDownload.class.getDeclaredField("singleton");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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

    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (!v.isShown()) return;
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), type, out);
        }
    }

    static Context context(AppDriver app) {
        return app.current();
    }
}
