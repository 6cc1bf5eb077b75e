package org.soltenex.mobile.view.business.spoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralmeren.model.api.authentication.LoginAPI;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.soltenex.mobile.testing.AppDriver;
import org.soltenex.mobile.testing.Portal;
import org.soltenex.mobile.view.business.spoc.clazz.ClazzMemberActivity;

import portal.PortalServer;

/** SPOC class jobs (J29) against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)

public class SpocJobsTest {
    private static final String NET = "course-v1:Soltenex+NET301+2023";
    private static PortalServer portal;

    @BeforeClass
    public static void startPortal() {
        portal = Portal.start();
    }

    static AppDriver signedIn(String user) {
        try {
            LoginAPI.getInstance().logInUsingEmail(user, user + "-pass");
        } catch (Exception e) {
            throw new AssertionError("log-in of " + user + " failed", e);
        }
        return new AppDriver();
    }

    /** J29 members: the class's member list shows the people enrolled in it. */
    @Test
    public void showsTheMembersOfAClass() {
        AppDriver app = signedIn("alice");
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), ClazzMemberActivity.class)
                .putExtra("edxCourseId", NET).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        app.settle();
        assertEquals(ClazzMemberActivity.class, app.current().getClass());
        assertTrue(app.texts().toString(), app.texts().contains(portal.store().user("alice").get("nick_name").getAsString()));
        assertTrue(portal.requests().toString(), portal.requests().stream().anyMatch(r -> r.startsWith("GET /api/spoc/v1/classes/" + NET + "/members")));
    }
}
