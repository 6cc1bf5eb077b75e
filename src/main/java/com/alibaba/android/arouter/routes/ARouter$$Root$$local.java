package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * The route group "local" (downloaded course files), written by hand in the form ARouter's
 * annotation processor generates.
 */
public class ARouter$$Root$$local implements IRouteRoot {
    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        routes.put("local", ARouter$$Group$$local.class);
    }
}
