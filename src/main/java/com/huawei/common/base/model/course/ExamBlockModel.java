package com.huawei.common.base.model.course;

/**
 * a exam block
 */
public class ExamBlockModel extends CourseComponent {

    private ExamData data;

    /**
     * blockModel.data must be a ExamData, otherwise the cast throws ClassCastException.
     */
    public ExamBlockModel(BlockModel blockModel, CourseComponent parent) {
        super(blockModel, parent);
        data = (ExamData) blockModel.data;
    }

    @Override
    public ExamData getData() {
        return this.data;
    }

    public void setData(ExamData data) {
        this.data = data;
    }
}
