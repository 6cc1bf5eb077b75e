/*
 * Holds a single file URL, which is read through getFileUrl and written through setFile_url.
 */
package com.huawei.common.business.discussion.model;

public class FileUrl {
    private String file_url;

    public String getFileUrl() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }
}
