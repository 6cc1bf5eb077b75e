/*
 * Turns an ObsImageModel into Glide load data: the model itself is the GlideUrl key, so
 * ObsImageModel must be a GlideUrl. The key is optionally deduplicated through a ModelCache, and
 * fetching goes to ObsDataFetcher with a timeout read from the request Options. The nested Factory
 * owns one cache and passes it to every loader it builds, so cached keys outlive any single
 * loader.
 */
package com.ralmeren.module.glide;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.huawei.common.utils.image.ObsImageModel;

import java.io.InputStream;

public class ObsImageLoader implements ModelLoader<ObsImageModel, InputStream> {

    /**
     * Uses the same key string as Glide's HttpGlideUrlLoader timeout, with a default of 2500 when
     * the request sets none.
     */
    public static final Option<Integer> TIMEOUT =
            Option.memory("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);

    private final ModelCache<ObsImageModel, GlideUrl> modelCache;

    public ObsImageLoader() {
        this(null);
    }

    public ObsImageLoader(ModelCache<ObsImageModel, GlideUrl> modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public LoadData<InputStream> buildLoadData(ObsImageModel model, int width, int height, Options options) {
        ObsImageModel objectKey = model;
        GlideUrl url = objectKey;
        // The cache is keyed with width and height 0, so one entry serves every requested size of
        // the same model.
        if (modelCache != null) {
            url = modelCache.get(model, 0, 0);
            if (url == null) {
                modelCache.put(model, 0, 0, objectKey);
                url = objectKey;
            }
        }
        int timeout = options.get(TIMEOUT);
        return new LoadData<>(url, new ObsDataFetcher(url, timeout));
    }

    @Override
    public boolean handles(ObsImageModel model) {
        // Accepts every ObsImageModel, with no filtering by content.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<ObsImageModel, InputStream> {

        /**
         * One cache of up to 500 entries, shared by all loaders this factory builds.
         */
        private final ModelCache<ObsImageModel, GlideUrl> modelCache = new ModelCache<>(500);

        @Override
        public ModelLoader<ObsImageModel, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new ObsImageLoader(modelCache);
        }

        @Override
        public void teardown() {
            // Nothing to release.
        }
    }
}
