package com.huawei.common.widget.discussion.audio;

/**
 * Audio prepare status callback interface
 * <p>
 * 在prepare()方法执行完毕之后回调该方法，将状态更改为已准备好
 */
public interface AudioStateListener {

    /**
     * prepared is ok
     */
    void wellPrepared();
}
