package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.ralmeren.mexam.detail.ExamDetailActivity;
import com.ralmeren.mexam.unit.CourseUnitExamFragment;
import com.ralmeren.mexam.utils.ExamUtils;

import java.util.Map;

/**
 * Routes of the group "exam", in the form ARouter's annotation processor writes: the course unit's exam
 * card, the exam detail (opened from a scanned code) and the service the logout resets.
 */
public class ARouter$$Group$$exam implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/exam/CourseUnitExamFragment", RouteMeta.build(RouteType.FRAGMENT, CourseUnitExamFragment.class,
                "/exam/CourseUnitExamFragment", "exam", null, -1, -2147483648));
        atlas.put("/exam/ExamDetailActivity", RouteMeta.build(RouteType.ACTIVITY, ExamDetailActivity.class,
                "/exam/ExamDetailActivity", "exam", null, -1, -2147483648));
        atlas.put("/exam/reset/", RouteMeta.build(RouteType.PROVIDER, ExamUtils.class,
                "/exam/reset/", "exam", null, -1, -2147483648));
    }
}
