package com.ralmeren.module.glide;

import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.huawei.common.utils.image.ObsImageModel;
import com.ralmeren.model.http.provider.OkHttpClientProvider;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class EdxGlideModuleConfig {
    /**
     * Loads Glide URLs through the non-OAuth OkHttp client and registers the loader for OBS images.
     *
     * @param registry
     */
    public static void registerComponents(Registry registry) {
        OkHttpClient overridenOkHttpClient = OkHttpClientProvider.getInstance().getNonOAuthBased();
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(overridenOkHttpClient));
        registry.prepend(ObsImageModel.class, InputStream.class, new ObsImageLoader.Factory());
    }
}
