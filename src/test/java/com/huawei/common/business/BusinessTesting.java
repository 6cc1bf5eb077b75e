package com.huawei.common.business;

import android.widget.EditText;

import org.soltenex.mobile.testing.AppDriver;

/** What the business-part tests do beside AppDriver: type into a field of the screen that shows. */
public final class BusinessTesting {
    private BusinessTesting() {
    }

    public static void type(AppDriver app, int id, String text) {
        ((EditText) app.current().findViewById(id)).setText(text);
        app.settle();
    }
}
