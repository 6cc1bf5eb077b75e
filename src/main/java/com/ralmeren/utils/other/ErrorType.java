/*
 * String constants naming two error kinds: a network error and a request exception.
 */
package com.ralmeren.utils.other;

public class ErrorType {
    public static final String TYPE_NETOWRK_ERROR = "networkError";

    public static final String TYPE_REQUEST_EXCEPTION = "requestException";
}
