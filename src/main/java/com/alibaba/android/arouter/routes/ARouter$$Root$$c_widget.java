package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * ARouter's generated form, written by hand: the route group "c_widget".
 */
public class ARouter$$Root$$c_widget implements IRouteRoot {
    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        routes.put("c_widget", ARouter$$Group$$c_widget.class);
    }
}
