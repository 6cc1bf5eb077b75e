package com.ralmeren.model.http.provider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.huawei.common.base.proxy.INetWorkProvider;
import com.ralmeren.constants.Config;
import com.ralmeren.model.http.serialization.ISO8601DateTypeAdapter;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit every *Api builds its service from, on the API host of Config and the OAuth client
 * with the offline cache. It is also the network provider of the common layer (CAppProxy).
 */
public class RetrofitProvider implements INetWorkProvider {

    private static volatile RetrofitProvider sInstance;

    public static RetrofitProvider getInstance() {
        if (sInstance == null) {
            synchronized (RetrofitProvider.class) {
                if (sInstance == null) {
                    sInstance = new RetrofitProvider();
                }
            }
        }
        return sInstance;
    }

    private final OkHttpClientProvider clientProvider = OkHttpClientProvider.getInstance();
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapterFactory(ISO8601DateTypeAdapter.FACTORY)
            .create();
    private Retrofit withOfflineCache;

    private RetrofitProvider() {
    }

    /**
     * Built on first use from the API host in force then; reset() makes the next call build it
     * again, e.g. after a host switch.
     */
    public synchronized Retrofit getWithOfflineCache() {
        if (withOfflineCache == null) {
            withOfflineCache = new Retrofit.Builder()
                    .client(clientProvider.getWithOfflineCache())
                    .baseUrl(Config.getInstance().getApiHostURL() + "/")
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return withOfflineCache;
    }

    public synchronized void reset() {
        withOfflineCache = null;
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        return clientProvider.getWithOfflineCache();
    }

    @Override
    public Retrofit getRetrofit() {
        return getWithOfflineCache();
    }

    /**
     * With the cache: the OAuth client with the offline cache; without: the plain client (cookies
     * only).
     */
    @Override
    public OkHttpClient getVideoOkHttpClient(boolean userCache) {
        return userCache ? clientProvider.getWithOfflineCache() : clientProvider.getNonOAuthBased();
    }
}
