package com.huawei.common.base.model.course;

/**
 * 节点过滤条件
 */
public interface Filter<T> {
    /**
     * @return true when the element matches
     */
    boolean apply(T t);
}
