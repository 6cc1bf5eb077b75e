package com.ralmeren.mcourse;

import org.soltenex.mobile.testing.AppDriver;

/** What the course tests do beside AppDriver: the course ids, the way to a course dashboard. */
public final class CourseTesting {
    public static final String CLOUD = "course-v1:Soltenex+CLOUD101+2024";
    public static final String NET = "course-v1:Soltenex+NET301+2023";
    public static final String AI = "course-v1:Soltenex+AI110+2024";

    private CourseTesting() {
    }

    /** The user starts the app and opens the cloud course from the Learning tab (its dashboard, for an enrolled user). */
    public static AppDriver dashboard(String user) {
        AppDriver app = AppDriver.home(user);
        app.tap("Learning");
        return app.tap("Cloud Computing Basics");
    }
}
