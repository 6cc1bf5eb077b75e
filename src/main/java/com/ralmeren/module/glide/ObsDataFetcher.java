/*
 * Lets Glide load an image as an InputStream by passing every call of the DataFetcher contract to
 * Glide's own HttpUrlFetcher. That fetcher is built once per instance for one URL and timeout.
 */
package com.ralmeren.module.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.InputStream;

/**
 * Streams an OBS image from its URL over HTTP, with the given timeout in milliseconds.
 */
public class ObsDataFetcher implements DataFetcher<InputStream> {
    private final HttpUrlFetcher fetcher;

    public ObsDataFetcher(GlideUrl url, int timeout) {
        // There is a single HttpUrlFetcher per instance, so cleanup and cancel act on the same
        // connection that loadData opened.
        fetcher = new HttpUrlFetcher(url, timeout);
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        fetcher.loadData(priority, callback);
    }

    @Override
    public void cleanup() {
        fetcher.cleanup();
    }

    @Override
    public void cancel() {
        fetcher.cancel();
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return fetcher.getDataClass();
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        // Returns whatever the wrapped HttpUrlFetcher reports, which for Glide marks the data as
        // fetched from a remote source.
        return fetcher.getDataSource();
    }
}
