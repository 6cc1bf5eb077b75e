package com.huawei.common.base.service;

/**
 * Holds the discussion API the host app supplies (create, upload, my posts), so the discussion
 * screens reach it without knowing the host.
 */
public class HttpManager {
    private static final HttpManager INSTANCE = new HttpManager();

    private IDiscussionApi discussionApi;

    private HttpManager() {
    }

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    public IDiscussionApi getDiscussionApi() {
        return discussionApi;
    }

    public void setDiscussionApi(IDiscussionApi discussionApi) {
        this.discussionApi = discussionApi;
    }
}
