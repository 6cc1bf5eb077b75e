/*
 * Wraps an image address as a GlideUrl so Glide fetches it through its URL loading path. Every
 * constructor and toStringUrl pass straight to GlideUrl.
 */
package com.huawei.common.utils.image;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;

import java.net.URL;

public class ObsImageModel extends GlideUrl {
    public ObsImageModel(String url) {
        super(url);
    }

    public ObsImageModel(URL url) {
        super(url);
    }

    public ObsImageModel(URL url, Headers headers) {
        super(url, headers);
    }

    @Override
    public String toStringUrl() {
        return super.toStringUrl();
    }
}
