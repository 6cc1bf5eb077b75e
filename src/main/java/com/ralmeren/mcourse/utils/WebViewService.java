/*
 * Answers a WebView resource request for a URL, first from the shared WebCache and otherwise by a
 * GET through OKHttpHelper with the request headers. A successful fetch is wrapped with its
 * status, reason phrase, CORS headers and upstream headers. Image or JavaScript bodies over 1000
 * bytes are cached for later calls. A non-success status, a missing body or an IOException yields
 * null.
 */
package com.ralmeren.mcourse.utils;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.LruCache;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.ralmeren.model.api.common.OKHttpHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Response;

public class WebViewService {

    public static WebResourceResponse interceptedRequest(String url, Map<String, String> headers) {

        WebResourceResponse webResourceResponse = null;
        try {
            // The type is guessed from the URL's extension and is null when there is no
            // recognisable extension.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));

            LruCache<String, byte[]> resources = WebCache.resources;
            // Cache hits get only the guessed type and utf-8, with no status code or headers.
            if (resources.get(url)!=null){
                byte[] bytes = resources.get(url);
                return new WebResourceResponse(type, "utf-8", new ByteArrayInputStream(bytes));
            }
            Response response = OKHttpHelper.doGet(url, false, headers);
            if (response.isSuccessful() && response.body() != null) {
                // bytes() reads the whole body into memory and closes it.
                byte[] bytes = response.body().bytes().clone();

                // This default only survives when no Content-Type header is present, since the
                // header's type replaces it below.
                if (TextUtils.isEmpty(type)) {
                    type = "text/html";
                }

                Map<String, String> responseHeader = new ArrayMap<>();
                responseHeader.put("Access-Control-Allow-Origin","*");
                responseHeader.put("Access-Control-Allow-Headers","X-Requested-With");
                responseHeader.put("Access-Control-Allow-Methods","POST, GET, OPTIONS, DELETE");
                responseHeader.put("Access-Control-Allow-Credentials","true");
                // These are copied after the CORS entries, so an upstream header with the same
                // name replaces them; for repeated names, such as several Set-Cookie lines, only
                // the last value is kept.
                for (int i = 0; i < response.headers().size(); i++) {
                    responseHeader.put(response.headers().name(i), response.headers().value(i));
                }

                String responseMessage = response.message();
                if (TextUtils.isEmpty(responseMessage)) {
                    responseMessage = "OK";
                }
                // Passed to WebResourceResponse as the charset, taken from the Content-Type
                // charset parameter, with "utf-8" when it is absent.
                MediaType contentType = response.body().contentType();
                String code = contentType != null && contentType.charset() != null ? contentType.charset().name() : "utf-8";

                if (!TextUtils.isEmpty(response.headers().get("Content-Type"))) {
                    String headerContentType = response.headers().get("Content-Type");
                    //Content-Type：image/gif,*/*  得分开处理
                    String[] s = headerContentType.split(",");
                    // matches() requires the whole string to match: "image/png; charset=x" passes,
                    // but "application/javascript; charset=utf-8" fails the check below and is not
                    // cached.
                    if (s[0].matches("image/.*")) {
                        // The body must be strictly over 1000 bytes: a 1000-byte body is not
                        // cached, but a 1001-byte one is.
                        if (bytes.length > 1000) {
                            resources.put(url,bytes);
                        }
                    }
                    if (s[0].matches("application/javascript")) {
                        if (bytes.length > 1000) {
                            resources.put(url,bytes);
                        }
                    }
                      // The served type is the header's first comma part up to any ';', so
                      // "text/css; charset=utf-8" becomes "text/css".
                      type = s[0].split(";")[0];
                }
                webResourceResponse = new WebResourceResponse(type, code, response.code(),
                        responseMessage, responseHeader, new ByteArrayInputStream(bytes));
            } else {
                // The response is closed here because its body is not read on this path; null is
                // returned.
                response.close();
            }
        }catch (IOException e){
            Log.e("tiaoshi","interceptedRequest:"+e.toString());
        }
        return webResourceResponse;
    }
}
