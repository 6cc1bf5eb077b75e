package org.soltenex.mobile.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ralmeren.constants.LoginPrefs;
import com.ralmeren.constants.UserPrefs;
import com.ralmeren.model.api.authentication.LoginAPI;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the app as its users do, on Robolectric: starts the manifest's launcher activity, follows every activity the
 * app starts (handing the result of one started for a result back to its starter), and reads and drives what the
 * screen shows.
 */
public class AppDriver {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** The request code each activity was started with (-1: not for a result). */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();

    /** Starts the launcher activity of the manifest and follows what it opens. */
    public AppDriver launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new AssertionError("no launcher activity in the manifest");
        start(main.setClassName(app, found.get(0).activityInfo.name));
        return this;
    }

    /**
     * Starts the app as a returning user does (the guide seen before): signed in as the given user with the app's own
     * password log-in (the seed's password is the name + "-pass"), or as a visitor (null). The launcher opens Home;
     * a privacy consent that shows is agreed to.
     */
    public static AppDriver home(String user) {
        UserPrefs.getInstance().setHaveOpenApp();
        try {
            if (user != null) LoginAPI.getInstance().logInUsingEmail(user, user + "-pass");
            else LoginPrefs.getInstance().clear();
        } catch (Exception e) {
            throw new AssertionError("log-in of " + user + " failed", e);
        }
        AppDriver app = new AppDriver().launch();
        if (app.texts().contains("Agree")) app.tap("Agree");
        return app;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && clearTop(cls, intent)) return;
            int requestCode = -1;
            if (!stack.isEmpty()) {
                // the instrumentation logs each start twice, in the same order: the intent, and the intent with its code
                ShadowActivity.IntentForResult forResult = shadowOf(stack.peek().get()).getNextStartedActivityForResult();
                if (forResult != null) requestCode = forResult.requestCode;
            }
            if (!stack.isEmpty() && !stack.peek().get().isFinishing()) stack.peek().pause().stop();
            stack.push(Robolectric.buildActivity(cls, intent));
            requestCodes.put(stack.peek().get(), requestCode);
            stack.peek().setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no activity " + intent.getComponent(), e);
        }
        settle();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP onto an activity of the class in the stack: the ones above it finish; with SINGLE_TOP it
     * gets the intent (onNewIntent) and shows again, else it is started anew. False when none is in the stack.
     */
    private boolean clearTop(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> target = null;
        for (ActivityController<? extends Activity> c : stack) if (target == null && c.get().getClass() == cls) target = c;
        if (target == null) return false;
        boolean top = true;
        while (stack.peek() != target) {
            ActivityController<? extends Activity> c = stack.pop();
            requestCodes.remove(c.get());
            c.get().finish();
            if (top) c.pause().stop();
            c.destroy();
            top = false;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
            requestCodes.remove(stack.pop().destroy().get());
            return false;
        }
        if (top) target.newIntent(intent);
        else target.restart().newIntent(intent).resume();
        settle();
        return true;
    }

    /** Lets the main looper and the background work (network calls) run until the screen is quiet. */
    public AppDriver settle() {
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            List<ResolveInfo> found = next == null || next.getComponent() != null ? List.of() : app.getPackageManager().queryIntentActivities(next, 0);
            // an implicit intent opens the app's activity whose manifest filter takes it, as the system resolves it
            if (!found.isEmpty()) next = new Intent(next).setClassName(app, found.get(0).activityInfo.name);
            if (next != null && next.getComponent() != null) {
                start(next);
                return this;
            }
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                Activity done = stack.pop().pause().stop().destroy().get();
                Integer requestCode = requestCodes.remove(done);
                if (!stack.isEmpty()) {
                    stack.peek().restart();
                    if (requestCode != null && requestCode >= 0) {
                        shadowOf(stack.peek().get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    }
                    stack.peek().resume();
                }
            }
            try {
                Thread.sleep(round < 20 ? 10 : 30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return this;
    }

    public Activity current() {
        if (stack.isEmpty()) throw new AssertionError("no activity is showing");
        return stack.peek().get();
    }

    /** The texts the screen shows, in layout order: the current activity, then a dialog over it. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(current().getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** The shown views of a type under a root, in layout order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        views(root, type, out);
        return out;
    }

    private static <T extends View> void views(View v, Class<T> type, List<T> out) {
        if (!v.isShown()) return;
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) views(g.getChildAt(i), type, out);
        }
    }

    /**
     * Clicks the shown view whose text (or hint, or content description) is the given one, or its nearest clickable
     * parent; one on screen goes before one on a pager's other page; else a list is scrolled to it.
     */
    public AppDriver tap(String text) {
        View v = find(current().getWindow().getDecorView(), text, true);
        if (v == null) v = find(current().getWindow().getDecorView(), text, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (v == null && dialog != null && dialog.isShowing()) v = find(dialog.getWindow().getDecorView(), text, false);
        if (v == null && scrollTo(current().getWindow().getDecorView(), text)) v = find(current().getWindow().getDecorView(), text, false);
        if (v == null) throw new AssertionError("nothing shows \"" + text + "\" in " + texts());
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        return settle();
    }

    /** Clicks the view showing the text within the shown view of the given id (e.g. one row of Home), scrolling its lists to it. */
    public AppDriver tapIn(int id, String text) {
        View root = current().findViewById(id);
        View v = scrollTo(root, text) ? find(root, text, false) : null;
        if (v == null) throw new AssertionError("nothing shows \"" + text + "\" in " + views(root, TextView.class).size() + " texts of the view");
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        return settle();
    }

    /**
     * Scrolls the shown lists under root, each from its start, as a user looks for a row, until a view shows the text;
     * false if none does. Lists show only the rows that fit on the screen, and other tests add rows to them.
     */
    public static boolean scrollTo(View root, String text) {
        if (find(root, text, false) != null) return true;
        for (RecyclerView list : views(root, RecyclerView.class)) {
            boolean across = list.getLayoutManager() != null && list.getLayoutManager().canScrollHorizontally();
            list.scrollBy(across ? -1_000_000 : 0, across ? 0 : -1_000_000);
            for (int step = 0; step < 200 && find(root, text, false) == null; step++) {
                if (across ? !list.canScrollHorizontally(1) : !list.canScrollVertically(1)) break;
                list.scrollBy(across ? list.getWidth() / 2 : 0, across ? 0 : list.getHeight() / 2);
            }
            if (find(root, text, false) != null) return true;
        }
        return false;
    }

    private static View find(View v, String text, boolean onScreen) {
        if (!v.isShown() || (onScreen && !v.getGlobalVisibleRect(new Rect()))) return null;
        if (text.equals(String.valueOf(v.getContentDescription()))) return v;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String shown = String.valueOf(t.getText()).trim();
            if (text.equals(shown) || (shown.isEmpty() && text.equals(String.valueOf(t.getHint())))) return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text, onScreen);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Swipes the shown pager on to its next page. */
    public AppDriver swipe() {
        ViewPager pager = findPager(current().getWindow().getDecorView());
        if (pager == null) throw new AssertionError("no pager shows");
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        return settle();
    }

    private static ViewPager findPager(View v) {
        if (!v.isShown()) return null;
        if (v instanceof ViewPager) return (ViewPager) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ViewPager p = findPager(g.getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    /**
     * Leaves the app with the Home key and comes back to it: the system tells the app (ACTION_CLOSE_SYSTEM_DIALOGS with
     * reason "homekey"), the shown activity is paused and stopped, then restarted and resumed.
     */
    public AppDriver pressHomeAndReturn() {
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<? extends Activity> top = stack.peek();
        if (top == null) throw new AssertionError("no activity is showing");
        top.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        top.restart().resume();
        return settle();
    }

    /**
     * The device turns to the orientation the shown activity requested: the orientation and the screen size of its
     * configuration change, which the activity takes itself when its manifest entry says so, else it is made anew.
     */
    public AppDriver turn() {
        Configuration turned = new Configuration(current().getResources().getConfiguration());
        RuntimeEnvironment.setQualifiers(current().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "+land" : "+port");
        Configuration device = app.getResources().getConfiguration();
        turned.orientation = device.orientation;
        turned.screenWidthDp = device.screenWidthDp;
        turned.screenHeightDp = device.screenHeightDp;
        stack.peek().configurationChange(turned);
        return settle();
    }

    public AppDriver back() {
        current().onBackPressed();
        return settle();
    }
}
