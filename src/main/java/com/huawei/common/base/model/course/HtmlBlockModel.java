package com.huawei.common.base.model.course;

/**
 * a html block
 */
public class HtmlBlockModel extends CourseComponent {

    private HtmlData data;

    /**
     * blockModel.data must be a HtmlData, otherwise the cast throws ClassCastException.
     */
    public HtmlBlockModel(BlockModel blockModel, CourseComponent parent) {
        super(blockModel, parent);
        data = (HtmlData) blockModel.data;
    }

    @Override
    public HtmlData getData() {
        return this.data;
    }

    public void setData(HtmlData data) {
        this.data = data;
    }
}
