/*
 * Startup hook that requests the common API singleton and discards it, sets CommonRouter.H5_ENABLE
 * to true, and hands the discussion API singleton to HttpManager.
 */
package com.ralmeren.utils.other;

import com.huawei.common.base.service.HttpManager;
import com.huawei.common.utils.CommonRouter;
import com.ralmeren.model.api.common.CommonApi;
import com.ralmeren.model.api.discussion.DiscussionApi;

public class ApiUtils {

    public static void initBaseApi() {

        CommonApi.getInstance();

        CommonRouter.H5_ENABLE = true;

        //discussion api
        DiscussionApi discussionApi = DiscussionApi.getInstance();
        HttpManager.getInstance().setDiscussionApi(discussionApi);


    }
}
