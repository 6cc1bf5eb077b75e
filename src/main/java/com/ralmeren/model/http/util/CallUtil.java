package com.ralmeren.model.http.util;

import com.ralmeren.model.http.HttpStatusException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class CallUtil {

    /**
     * Runs the call on the calling thread and returns its body; a response outside 2xx throws
     * HttpStatusException.
     */
    public static <T> T executeStrict(Call<T> call) throws IOException, HttpStatusException {
        Response<T> response = call.execute();
        if (!response.isSuccessful()) {
            throw new HttpStatusException(response);
        }
        return response.body();
    }
}
