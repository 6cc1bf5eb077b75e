/*
 * Fills ARouter's path map for group "live" when a "/live/..." path is first resolved: two
 * activity routes, for the live view and the playback player. Each key repeats the path given to
 * RouteMeta.build, and putting a key that already exists replaces the earlier entry.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import org.soltenex.mobile.view.business.live.LivePlaybackPlayActivity;
import org.soltenex.mobile.view.business.live.ViewLiveActivity;

import java.util.Map;

/**
 * The "live" route group, in the form ARouter's compiler writes (no class carries @Route here).
 */
public class ARouter$$Group$$live implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/live/ViewLiveActivity", RouteMeta.build(RouteType.ACTIVITY, ViewLiveActivity.class, "/live/ViewLiveActivity", "live", null, -1, -2147483648));
        atlas.put("/live/LivePlaybackPlayActivity", RouteMeta.build(RouteType.ACTIVITY, LivePlaybackPlayActivity.class, "/live/LivePlaybackPlayActivity", "live", null, -1, -2147483648));
    }
}
