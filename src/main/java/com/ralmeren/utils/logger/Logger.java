package com.ralmeren.utils.logger;

import java.io.Serializable;

/**
 * Wrapper class for logging messages under a fixed tag.
 */
public class Logger implements Serializable {
    /**
     * Tag for this logger to categorize the source of the message.
     */
    private final String tag;

    /**
     * Instantiates a new logger for an object.
     *
     * @param clazz The class whose name should be used as a tag.
     */
    public Logger(Class<?> clazz) {
        // The tag is the fully qualified class name, for example
        // "com.ralmeren.utils.logger.Logger".
        this.tag = clazz.getName();
    }

    /**
     * Instantiates a new logger.
     *
     * @param tag Tag name for this logger.
     */
    public Logger(String tag) {
        this.tag = tag;
    }

    /**
     * Always logs with an empty message. Only the throwable and the tag are passed on.
     */
    public void error(Throwable throwable) {
        LogUtil.error(tag, "", throwable);
    }

    public void warn(String message) {
        LogUtil.warn(tag, message);
    }

    public void debug(String message) {
        LogUtil.debug(tag, message);
    }
}
