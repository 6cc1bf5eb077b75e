/*
 * Carries a non-success HTTP reply as a checked exception, keeping the OkHttp Response and
 * unwrapping a Retrofit response through raw(), so callers can read the status code.
 */
package com.ralmeren.model.http;

import okhttp3.Response;

public class HttpStatusException extends Exception {

    private final Response response;

    public HttpStatusException(final Response response) {
        this.response = response;
    }

    public HttpStatusException(final retrofit2.Response<?> response) {
        this(response.raw());
    }

    public Response getResponse() {
        return this.response;
    }

    public int getStatusCode() {
        return this.response.code();
    }

}
