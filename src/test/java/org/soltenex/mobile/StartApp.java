package org.soltenex.mobile;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.soltenex.mobile.testing.AppDriver;
import org.soltenex.mobile.testing.Portal;

/**
 * The start command (README): starts the learning-portal stand-in, launches the app's launcher activity and prints
 * what the screen shows; a first run then swipes through the guide and taps its start button. -Dactions="swipe,tap:TEXT,
 * back,..." drives it on instead, printing the screen after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @BeforeClass
    public static void portal() {
        Portal.start();
    }

    @Test
    public void start() {
        AppDriver app = new AppDriver().launch();
        show("start", app);
        // With no -Dactions a first run goes through the guide to Home, as a new user does.
        String first = app.current().getClass().getSimpleName().equals("GuideActivity") ? "swipe,swipe,tap:Start" : "";
        for (String action : System.getProperty("actions", first).split(",")) {
            String a = action.trim();
            if (a.isEmpty()) continue;
            if (a.equals("swipe")) app.swipe();
            else if (a.equals("back")) app.back();
            else if (a.startsWith("tap:")) app.tap(a.substring(4));
            else throw new IllegalArgumentException("unknown action " + a);
            show(a, app);
        }
    }

    private static void show(String step, AppDriver app) {
        System.out.println("== " + step + " -> " + app.current().getClass().getSimpleName());
        for (String t : app.texts()) System.out.println("   " + t);
    }
}
