package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import org.soltenex.mobile.view.business.spoc.introduce.SpocIntroduceActivity;

import java.util.Map;

/**
 * The "spoc" route group, in the form ARouter's compiler writes (no class carries @Route here).
 */
public class ARouter$$Group$$spoc implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/spoc/SpocIntroduceActivity", RouteMeta.build(RouteType.ACTIVITY, SpocIntroduceActivity.class, "/spoc/SpocIntroduceActivity", "spoc", null, -1, -2147483648));
    }
}
