/*
 * Declares an ARouter provider service with one reset operation that takes no arguments and
 * returns nothing.
 */
package com.ralmeren.constants.service;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface ResetServices extends IProvider {
    void reset();
}
