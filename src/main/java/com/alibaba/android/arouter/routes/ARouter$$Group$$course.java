/*
 * Registers the course module's routes with ARouter: ARouter$$Root$$course maps the group "course"
 * to this class, and when a "/course/..." path is first resolved ARouter creates it and calls
 * loadInto, which fills the path-to-RouteMeta map. Ten entries are activities or fragments reached
 * by path, and one is a provider. Each key must equal the path passed to RouteMeta.build and start
 * with "/course/".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.ralmeren.mcourse.utils.CourseUtils;
import com.ralmeren.mcourse.views.audio.AudioCoursePlayActivity;
import com.ralmeren.mcourse.views.common.h5.H5ContainerActivity;
import com.ralmeren.mcourse.views.dashboard.CourseDashboardActivity;
import com.ralmeren.mcourse.views.dashboard.outline.fragment.CourseOutlineFragment;
import com.ralmeren.mcourse.views.introduce.activity.CourseIntroduceActivity;
import com.ralmeren.mcourse.views.introduce.fragment.CourseAssessFragment;
import com.ralmeren.mcourse.views.introduce.fragment.CourseHomeInfoFragment;
import com.ralmeren.mcourse.views.microcourse.MicroCourseActivity;
import com.ralmeren.mcourse.views.unit.CourseUnitNavigationActivity;
import com.ralmeren.mcourse.views.video.MVideoHomeActivity;

import java.util.Map;

/**
 * The "/course/..." paths the app navigates to, written by hand in the form ARouter's annotation
 * processor generates.
 */
public class ARouter$$Group$$course implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // Arguments follow RouteMeta.build's order: route type, target class, path, group,
        // typed-parameter map, priority and extra. Null means no parameters are declared for
        // autowiring, and -2147483648 is Integer.MIN_VALUE. The same tail repeats on every entry.
        atlas.put("/course/AudioCoursePlayActivity", RouteMeta.build(RouteType.ACTIVITY, AudioCoursePlayActivity.class, "/course/AudioCoursePlayActivity", "course", null, -1, -2147483648));
        // FRAGMENT routes are not started as screens: navigating to one makes ARouter return a new
        // fragment instance for the caller to place.
        atlas.put("/course/CourseAssessFragment", RouteMeta.build(RouteType.FRAGMENT, CourseAssessFragment.class, "/course/CourseAssessFragment", "course", null, -1, -2147483648));
        atlas.put("/course/CourseDashboardActivity", RouteMeta.build(RouteType.ACTIVITY, CourseDashboardActivity.class, "/course/CourseDashboardActivity", "course", null, -1, -2147483648));
        atlas.put("/course/CourseHomeInfoFragment", RouteMeta.build(RouteType.FRAGMENT, CourseHomeInfoFragment.class, "/course/CourseHomeInfoFragment", "course", null, -1, -2147483648));
        atlas.put("/course/CourseIntroduceActivity", RouteMeta.build(RouteType.ACTIVITY, CourseIntroduceActivity.class, "/course/CourseIntroduceActivity", "course", null, -1, -2147483648));
        atlas.put("/course/CourseOutlineFragment", RouteMeta.build(RouteType.FRAGMENT, CourseOutlineFragment.class, "/course/CourseOutlineFragment", "course", null, -1, -2147483648));
        atlas.put("/course/CourseUnitNavigationActivity", RouteMeta.build(RouteType.ACTIVITY, CourseUnitNavigationActivity.class, "/course/CourseUnitNavigationActivity", "course", null, -1, -2147483648));
        atlas.put("/course/H5ContainerActivity", RouteMeta.build(RouteType.ACTIVITY, H5ContainerActivity.class, "/course/H5ContainerActivity", "course", null, -1, -2147483648));
        atlas.put("/course/MicroCourseActivity", RouteMeta.build(RouteType.ACTIVITY, MicroCourseActivity.class, "/course/MicroCourseActivity", "course", null, -1, -2147483648));
        atlas.put("/course/MVideoHomeActivity", RouteMeta.build(RouteType.ACTIVITY, MVideoHomeActivity.class, "/course/MVideoHomeActivity", "course", null, -1, -2147483648));
        // PROVIDER route: ARouter builds one CourseUtils on first lookup and reuses it. The
        // trailing slash is part of the key, so callers must pass "/course/reset/" exactly.
        atlas.put("/course/reset/", RouteMeta.build(RouteType.PROVIDER, CourseUtils.class, "/course/reset/", "course", null, -1, -2147483648));
    }
}
