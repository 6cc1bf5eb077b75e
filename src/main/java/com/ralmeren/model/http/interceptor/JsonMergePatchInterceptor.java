/*
 * Rewrites the declared content type of PATCH bodies before the request goes on down the chain.
 * The body's bytes and length come straight from the caller's body.
 */
package com.ralmeren.model.http.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * PATCH bodies are JSON merge patches (application/merge-patch+json), unless the request carries
 * a "Merge-Control" header ("no-merge"), which keeps its own content type. That header is never
 * sent on.
 */
public class JsonMergePatchInterceptor implements Interceptor {
    private static final String MERGE_CONTROL = "Merge-Control";
    private static final MediaType MERGE_PATCH_JSON = MediaType.parse("application/merge-patch+json");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Only the header's presence is tested and its value is never read, so any value opts out
        // of the rewrite.
        boolean noMerge = request.header(MERGE_CONTROL) != null;
        Request.Builder builder = request.newBuilder().removeHeader(MERGE_CONTROL);
        final RequestBody body = request.body();
        if ("PATCH".equals(request.method()) && !noMerge && body != null) {
            // The wrapper passes length and writing through to the original body, so only
            // contentType differs. A PATCH with no body is left with its builder untouched apart
            // from the header removal.
            builder.patch(new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MERGE_PATCH_JSON;
                }

                @Override
                public long contentLength() throws IOException {
                    // Passing the original length on keeps a fixed Content-Length when the body
                    // knows its size; a value of -1 makes OkHttp send the body chunked.
                    return body.contentLength();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    body.writeTo(sink);
                }
            });
        }
        return chain.proceed(builder.build());
    }
}
