/*
 * Namespace for three empty checked exception types, NoNetworkException, UnKnownException and
 * SenstiveWordException, carried on error streams.
 */
package com.huawei.common.base.service;

public class ApiException {
    public static class NoNetworkException extends Exception {

    }

    public static class UnKnownException extends Exception {

    }

    public static class SenstiveWordException extends Exception{

    }
}
