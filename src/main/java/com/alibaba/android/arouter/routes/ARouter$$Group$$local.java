package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.ralmeren.mcourse.views.downloadmanager.activity.LocalPdfActivity;

import java.util.Map;

/**
 * The "/local/..." paths the app navigates to, written by hand in the form ARouter's annotation
 * processor generates.
 */
public class ARouter$$Group$$local implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/local/LocalPdfActivity", RouteMeta.build(RouteType.ACTIVITY, LocalPdfActivity.class, "/local/LocalPdfActivity", "local", null, -1, -2147483648));
    }
}
