/*
 * Fills ARouter's path map for group "search" with two activity routes, the search home and the
 * result screen. ARouter$$Root$$search maps the group name to this class, so loadInto runs when a
 * "/search/..." path is first resolved.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import org.soltenex.mobile.view.business.search.EdxSearchHomeActivity;
import org.soltenex.mobile.view.business.search.EdxSearchResultActivity;

import java.util.Map;

/**
 * ARouter's generated form, written by hand: the paths of the group "search", which the category
 * tab opens.
 */
public class ARouter$$Group$$search implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/search/EdxSearchHomeActivity", RouteMeta.build(RouteType.ACTIVITY, EdxSearchHomeActivity.class,
                "/search/EdxSearchHomeActivity", "search", null, -1, -2147483648));
        // The key and the path argument must match exactly, or a lookup by the path misses.
        atlas.put("/search/EdxSearchResultActivity", RouteMeta.build(RouteType.ACTIVITY, EdxSearchResultActivity.class,
                "/search/EdxSearchResultActivity", "search", null, -1, -2147483648));
    }
}
