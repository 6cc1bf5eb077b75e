package com.huawei.common.base.model.course;

/**
 * a block of a type the app shows as a web page (or as unsupported)
 */
public class OtherBlockModel extends CourseComponent {

    public OtherBlockModel(BlockModel blockModel, CourseComponent parent) {
        super(blockModel, parent);
    }
}
