package com.huawei.common.base.model.course;

/**
 * a discussion block
 */
public class DiscussionBlockModel extends CourseComponent {

    private DiscussionData data;

    /**
     * blockModel.data must be a DiscussionData, otherwise the cast throws ClassCastException.
     */
    public DiscussionBlockModel(BlockModel blockModel, CourseComponent parent) {
        super(blockModel, parent);
        data = (DiscussionData) blockModel.data;
    }

    @Override
    public DiscussionData getData() {
        return this.data;
    }

    public void setData(DiscussionData data) {
        this.data = data;
    }
}
