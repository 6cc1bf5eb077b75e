/*
 * String constants that name courseware event types; PROBLEM_SUBMITTED uses a dotted, namespaced
 * name, unlike the plain names of the others.
 */
package com.huawei.common.business.analytic.ware;

public class EdxWareEventType {
    public static final String PAGE_CLOSE = "page_close";
    public static final String GOTO_POSITION = "goto_position";
    public static final String PROBLEM_GRADED = "problem_graded";
    public static final String PROBLEM_SHOW = "problem_show";
    public static final String PROBLEM_CHECK = "problem_check";
    public static final String PROBLEM_SUBMITTED = "edx.feedbackxblock.submitted";
}
