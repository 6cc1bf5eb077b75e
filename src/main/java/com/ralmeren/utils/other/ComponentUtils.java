/*
 * Computes completion progress over a course tree in place. A component whose id is in the
 * completed list gets 1, and so do all its descendants. Any other component with children gets the
 * mean of its children's progress, after they are computed.
 */
package com.ralmeren.utils.other;

import com.huawei.common.base.model.course.CourseComponent;
import com.huawei.common.base.model.course.IBlock;
import com.huawei.common.utils.EmptyHelper;

import java.util.List;

public class ComponentUtils {

    /**
     * Method to calculate the completion progress for given courseComponent
     *
     * @param component   The tree to calculate
     * @param completedId The ids of the completed components
     */
    public static void calculateProgress(CourseComponent component, List<String> completedId) {
        if (component == null) {
            return;
        }
        // A completed parent stops the recursion, so its children are set to 1 whether or not
        // their own ids are listed.
        if (completedId.contains(component.getId())) {
            setProgressCompleted(component);
        } else if (EmptyHelper.isNotEmpty(component.getChildren())) {
            float totalProgress = 0f;
            for (IBlock child : component.getChildren()) {
                CourseComponent subComponent = (CourseComponent) child;
                ComponentUtils.calculateProgress(subComponent, completedId);
                totalProgress += subComponent.getProgress();
            }
            // Mean of the child values: children at 1, 0.5 and 0 give 0.5. A leaf that is not
            // listed keeps whatever progress it already had.
            component.setProgress(totalProgress / component.getChildren().size());
        }
    }

    private static void setProgressCompleted(CourseComponent component) {
        if (component != null) {
            component.setProgress(1f);
            for (IBlock child : component.getChildren()) {
                CourseComponent subComponent = (CourseComponent) child;
                setProgressCompleted(subComponent);
            }
        }
    }
}
