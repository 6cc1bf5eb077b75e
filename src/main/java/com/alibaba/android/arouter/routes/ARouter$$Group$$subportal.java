/*
 * Fills ARouter's path map for group "subportal" with one activity route for the subportal home
 * and one provider route.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.ralmeren.msubportal.activity.SubportalHomeActivity;
import com.ralmeren.msubportal.util.SubportalUtil;

import java.util.Map;

/**
 * The "subportal" route group, in the form ARouter's compiler writes (no class carries @Route here).
 */
public class ARouter$$Group$$subportal implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/subportal/SubportalHomeActivity", RouteMeta.build(RouteType.ACTIVITY, SubportalHomeActivity.class, "/subportal/SubportalHomeActivity", "subportal", null, -1, -2147483648));
        // PROVIDER type: ARouter creates SubportalUtil once when "/subportal/reset/" is first
        // resolved, then returns that same instance. The key keeps its trailing slash.
        atlas.put("/subportal/reset/", RouteMeta.build(RouteType.PROVIDER, SubportalUtil.class, "/subportal/reset/", "subportal", null, -1, -2147483648));
    }
}
