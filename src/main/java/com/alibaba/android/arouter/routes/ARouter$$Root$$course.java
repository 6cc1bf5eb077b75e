package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * The route group "course" (the course module's screens, pages and reset provider), written by
 * hand in the form ARouter's annotation processor generates.
 */
public class ARouter$$Root$$course implements IRouteRoot {
    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        routes.put("course", ARouter$$Group$$course.class);
    }
}
