package com.huawei.common.base.mvp;

/**
 * Base view for MVP pattern.
 */
public interface IBaseView {
}
