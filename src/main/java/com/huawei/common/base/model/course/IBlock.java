package com.huawei.common.base.model.course;

import java.util.List;

/**
 * 大纲节点
 */
public interface IBlock {
    String getId();

    String getDisplayName();

    List<? extends IBlock> getChildren();

    void setChildren(List<? extends IBlock> children);

    /**
     * Whether the node may be opened as a trial before enrolment.
     */
    boolean getAllowTrial();

    boolean isAllowTrial();

    void setAllowTrial(boolean allowTrial);
}
