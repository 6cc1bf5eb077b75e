package com.huawei.common.base.model.course;

/**
 * a pdf block
 */
public class PdfBlockModel extends CourseComponent {

    private PdfData data;

    /**
     * blockModel.data must be a PdfData, otherwise the cast throws ClassCastException.
     */
    public PdfBlockModel(BlockModel blockModel, CourseComponent parent) {
        super(blockModel, parent);
        data = (PdfData) blockModel.data;
    }

    @Override
    public PdfData getData() {
        return this.data;
    }

    public void setData(PdfData data) {
        this.data = data;
    }
}
