/*
 * Integer codes that identify events on `RxBus`. A sender passes one to the `Event` constructor,
 * and subscribers branch on `getCode()`. Codes mostly step by four. Every value in the class is
 * currently distinct, and nothing else keys on them, so a new code must not reuse any existing
 * number.
 */
package com.ralmeren.utils.rxjava;

public class ActionType {
    public static final int RXBUS_EVENT_LOAD_COURSE_OUTLINE = 1024;
    public static final int RXBUS_EVENT_UPDATE_PROFILE_PHOTO = 1028;
    public final static int RXBUS_ACOUNT_DATA_LOADED = 1032;
    public final static int RXBUS_MESSAGE_COUNT_UPDATE = 1036;
    public final static int RXUBS_CLOSE_LOGIN_ACTIVITY = 1044;

    public final static int RXUBS_EVENT_UPDATE_NAME = 1048;

    public final static int RXUBS_EVENT_UPDATE_PERCENT = 1052;

    public final static int RXBUS_EVENT_ENROLL_COURSE = 1056;
    public final static int RXBUS_EVENT_EXAM_SUBMISSON_SUCCESS = 1060;
    /**
     * This value lies between 1036 and 1044, so declaration order is not numeric order. Check the
     * whole class, not just the last line, before choosing a new code.
     */
    public final static int RXBUS_AUDIO_COMPLETED = 1040;

    public final static int RXBUS_EVENT_CANCEL_ENROLL_COURSE = 1088;
    public final static int RXBUS_EVENT_REFRESH_COLLECT_STATUS = 1096;
    public final static int RXBUS_EVENT_GET_COURSE_COUNT = 1100;

    public final static int RXBUS_EVENT_REFRESH_COOKIE = 1104;

    /**
     * Also out of sequence: 1092 sits between the earlier 1088 and 1096.
     */
    public final static int RXBUS_EVENT_REFRESH_ORDER_LIST = 1092;

    public final static int RXBUS_EVENT_MICRO_RATTING_SCORE = 1152;
    public final static int RXBUS_EVENT_ADD_EVALUATION = 1156;
    public final static int RXBUS_EVENT_LOAD_COURSE_OUTLINE_SUCCESS = 1160;
    public final static int RXBUS_EVENT_LOGGED = 1164;
    public final static int RXBUS_EVENT_LOGOUT = 1168;
    public final static int RXBUS_ADD_NOTE = 1172;
    public final static int RXBUS_EDIT_NOTE = 1176;
    public final static int RXBUS_DELETE_NOTES = 1180;

    public final static int RXBUS_UPDATE_NOTE_COUNT = 1184;

    public final static int RXBUS_EVENT_PAY_SUCCESS = 1216;

    public final static int RXBUS_EVENT_TYPE_UNREAD_NUMBER = 1220;

    public final static int RXBUS_EVENT_MICRO_LAST_MODULE = 1224;


}
