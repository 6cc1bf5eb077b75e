/*
 * Builds an RxJava transformer that turns each raw HTTP `ResponseBody` into an object of the
 * requested class. It reads the body to a string, rejects bodies carrying the sensitive-word
 * marker by throwing, and otherwise parses the JSON with Gson. Errors thrown inside the mapping
 * reach subscribers as `onError`.
 */
package com.ralmeren.utils.rxjava;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.huawei.common.base.service.ApiException;
import com.huawei.common.utils.EmptyHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

public class Transformer {

    public static <T> ObservableTransformer<ResponseBody, T> trans(Class<T> clazz) {

        return new ObservableTransformer<ResponseBody, T>() {
            @Override
            public ObservableSource<T> apply(Observable<ResponseBody> upstream) {

                return upstream.map(new Function<ResponseBody, T>() {
                    @Override
                    public T apply(ResponseBody responseBody) throws Exception {
                        // `string()` reads and closes the whole body, so it can be consumed only
                        // once per response.
                        String bodyString = responseBody.string();
                        if (EmptyHelper.isNotEmpty(bodyString)) {
                            // The marker is matched anywhere in the raw text, not as a parsed
                            // field, and the exception ends the stream with an error.
                            if (bodyString.contains("has_senstive_word")) {
                                throw new ApiException.SenstiveWordException();
                            }

                            // Snake-case naming maps a Java field `userName` to the JSON key
                            // `user_name`.
                            Gson mGson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
                            T mBean = mGson.fromJson(bodyString, clazz);
                            return mBean;
                        } else {
                            // RxJava 2's `map` rejects a null result with a
                            // `NullPointerException`, so an empty body also ends the stream with
                            // an error.
                            return null;
                        }
                    }
                });
            }
        };
    }

}
