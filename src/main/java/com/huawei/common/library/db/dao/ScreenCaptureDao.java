package com.huawei.common.library.db.dao;

import com.huawei.common.library.db.entity.ScreenCapture;

/**
 * @Description: Screen Capture interface
 */
public interface ScreenCaptureDao {

    /**
     * Insert data
     *
     * @param screenCapture data ScreenCapture
     */
    void insertScreenCapture(ScreenCapture screenCapture);

    /**
     * Update data
     *
     * @param screenCapture data ScreenCapture
     */
    void updateScreenCapture(ScreenCapture screenCapture);

    /**
     * Query the data that meet the conditions
     *
     * @param courseId string
     * @return data ScreenCapture
     */
    ScreenCapture getScreenCapture(String courseId);
}
