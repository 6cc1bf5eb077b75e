/*
 * Marks a course component as finished and pushes the change up the course tree. updateProgress
 * sets the given component to 1, then looks up the cached course root by course id. It finds the
 * node with the same id in that cached tree, sets that node to 1, and hands it to
 * calculateProgress. calculateProgress recomputes each ancestor in turn as the mean of its
 * children's progress, and stops when the parent is null.
 */
package com.huawei.common.utils.base;

import com.huawei.common.base.model.course.CourseComponent;
import com.huawei.common.base.model.course.IBlock;
import com.huawei.common.base.proxy.CEdxCourseCache;

import java.util.List;

/**
 *@describe 计算课程进度
 *
 */

public class CalculateProgressUtil {
    /**
     *  计算课程进度
     * @param courseComponent
     */
    public static void updateProgress(CourseComponent courseComponent) {
        // The passed-in object is updated here, and the node found in the cached tree is updated
        // separately below.
        courseComponent.setProgress(1.0F);//componen当前的进度结点置为1
        //从应用级缓存获取课程数据
        CourseComponent rootComponent = CEdxCourseCache.INSTANCE.getCourseDataFromAppLevelCache(courseComponent.getCourseId());
        // When the course is not in the application-level cache, only the passed-in component
        // changes and no ancestor is recalculated.
        if (rootComponent != null) {
            CourseComponent moduleComponent = rootComponent.findByModuleId(courseComponent.getId());
            moduleComponent.setProgress(1.0F);
            calculateProgress(moduleComponent);
        }
    }

    /**
     * 计算进度
     * @param courseComponent
     */
    public static void calculateProgress(CourseComponent courseComponent) {
        if (courseComponent == null) return;
        //防止小结为空的情况
        List<? extends IBlock> children = courseComponent.getChildren();
        // A node with a null or empty child list keeps its own progress, but the walk still
        // continues to its parent.
        if (children != null && children.size() > 0) {
            float progress = 0;
            for (IBlock component : children) {
                // Every child is cast to CourseComponent, so children must be of that type.
                CourseComponent childComponent = (CourseComponent) component;
                progress += childComponent.getProgress();
            }
            //当前节点进度取子节点进度的平均值
            courseComponent.setProgress(progress / children.size());
        }
        //向上递归计算父节点进度
        calculateProgress(courseComponent.getParent());
    }
}
