/*
 * Lets the shared reset mechanism clear the subportal API singleton; init needs no setup here.
 */
package com.ralmeren.msubportal.util;

import android.content.Context;

import com.ralmeren.constants.service.ResetServices;
import com.ralmeren.msubportal.api.SubportalApi;

public class SubportalUtil implements ResetServices {
    @Override
    public void reset() {
        SubportalApi.getInstance().reset();
    }

    @Override
    public void init(Context context) {

    }
}
