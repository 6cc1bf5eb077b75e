/*
 * Contract for host-supplied services: fetching a video URL as an Observable, host and user
 * details, cookie, application id, logging, and building an ExoPlayer data source factory from a
 * user agent and transfer listener.
 */
package com.huawei.common.base.service;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.huawei.common.library.videoplayer.model.VideoIDBean;

import io.reactivex.Observable;

public interface ICommonApi {

    /**
     * Get video url from server.
     */
    Observable<VideoIDBean> getVideoUrlById(String URL);

    String getHostUrl();

    String getUserName();

    String getUserNameEN();

    String getUserId();

    String getCookie();

    String getApplicationId();

    void logP(String message);

    void logE(String message);

    DataSource.Factory buildDataSourceFactory(String userAent, TransferListener transferListener);
}
