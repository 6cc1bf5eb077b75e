package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.huawei.common.widget.photopick.PictureSelectorActivity;

import java.util.Map;

/**
 * ARouter's generated form, written by hand: the paths of the group "c_widget" (the picture
 * picker that a discussion post opens).
 */
public class ARouter$$Group$$c_widget implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/c_widget/PictureSelectorActivity", RouteMeta.build(RouteType.ACTIVITY, PictureSelectorActivity.class,
                "/c_widget/PictureSelectorActivity", "c_widget", null, -1, -2147483648));
    }
}
