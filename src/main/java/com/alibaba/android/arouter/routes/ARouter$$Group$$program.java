/*
 * Fills ARouter's path map for group "program" with an activity route for the program introduction
 * and a provider route.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.ralmeren.mprogram.activity.ProgramIntroduceActivity;
import com.ralmeren.mprogram.utils.ProgramUtils;

import java.util.Map;

/**
 * The "program" route group, in the form ARouter's compiler writes (no class carries @Route here).
 */
public class ARouter$$Group$$program implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/program/ProgramIntroduceActivity", RouteMeta.build(RouteType.ACTIVITY, ProgramIntroduceActivity.class, "/program/ProgramIntroduceActivity", "program", null, -1, -2147483648));
        // ARouter builds ProgramUtils once on the first lookup of "/program/reset/" and hands back
        // that instance afterwards. The trailing slash belongs to the key.
        atlas.put("/program/reset/", RouteMeta.build(RouteType.PROVIDER, ProgramUtils.class, "/program/reset/", "program", null, -1, -2147483648));
    }
}
