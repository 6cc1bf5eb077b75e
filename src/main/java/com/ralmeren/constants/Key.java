/*
 * Holds string constants grouped in two nested interfaces.
 */
package com.ralmeren.constants;

public interface Key {
    interface A {
        String H5_CONTAINER = "huawei.ilearning.h5.H5ContainerActivity";
    }

    interface S {
        String H5_URL = "url";
    }
}
