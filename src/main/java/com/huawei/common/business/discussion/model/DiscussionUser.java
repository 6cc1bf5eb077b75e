package com.huawei.common.business.discussion.model;

import java.io.Serializable;

/**
 * 帖子中出现的用户（DiscussionThread.users 的值）
 */
public class DiscussionUser implements Serializable {
}
