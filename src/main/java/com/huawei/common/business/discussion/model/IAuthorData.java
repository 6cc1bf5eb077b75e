/*
 * Implemented by objects that report an author name and whether it is anonymous.
 */
package com.huawei.common.business.discussion.model;

public interface IAuthorData {
    String getAuthor();
    boolean isAuthorAnonymous();
}
