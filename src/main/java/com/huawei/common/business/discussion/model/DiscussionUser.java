package com.huawei.common.business.discussion.model;

import java.io.Serializable;

/**
 * The value type of DiscussionThread.users (JSON "users"); nothing reads its members.
 */
public class DiscussionUser implements Serializable {
}
