package com.huawei.common.base.service;

/**
 * Holds the app's implementations of the common layer's API interfaces; the app sets them at
 * start (ApiUtils.initBaseApi).
 */
public class HttpManager {
    private static volatile HttpManager sInstance;

    private IDiscussionApi discussionApi;

    public static HttpManager getInstance() {
        if (sInstance == null) {
            synchronized (HttpManager.class) {
                if (sInstance == null) {
                    sInstance = new HttpManager();
                }
            }
        }
        return sInstance;
    }

    private HttpManager() {
    }

    public IDiscussionApi getDiscussionApi() {
        return discussionApi;
    }

    public void setDiscussionApi(IDiscussionApi discussionApi) {
        this.discussionApi = discussionApi;
    }
}
