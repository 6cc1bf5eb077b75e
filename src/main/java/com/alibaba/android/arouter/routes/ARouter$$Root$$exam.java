package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * Route root of the group "exam", in the form ARouter's annotation processor writes (no class of the
 * exam module carries @Route, so the routes are registered here by hand).
 */
public class ARouter$$Root$$exam implements IRouteRoot {
    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        routes.put("exam", ARouter$$Group$$exam.class);
    }
}
