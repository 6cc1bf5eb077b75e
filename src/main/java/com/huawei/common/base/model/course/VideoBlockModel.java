/*
 * A course tree node for video blocks that keeps its block payload typed as VideoData.
 */
package com.huawei.common.base.model.course;

/**
 * a video block
 */
public class VideoBlockModel extends CourseComponent {

    private VideoData data;

    public VideoBlockModel(BlockModel blockModel, CourseComponent parent) {
        super(blockModel, parent);
        // Throws ClassCastException when the block's data is not a VideoData.
        data = (VideoData) blockModel.data;
    }

    @Override
    public VideoData getData() {
        return this.data;
    }

    public void setData(VideoData data) {
        this.data = data;
    }
}
