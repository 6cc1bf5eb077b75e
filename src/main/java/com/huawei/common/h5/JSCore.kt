/*
 * Groups the literal string names that native code and H5 pages share into four nested objects:
 * bridge action names, notification names, page appear/disappear event names, and handler names.
 * Only constants live here, so each value is a wire string, and changing its spelling or case
 * changes what is matched. Constant names often differ from their values, so search by value when
 * tracing a message.
 */
package com.huawei.common.h5

class JSCore {
    /**
     * Action names. Several names do not match their values, and the values mix lower camel case
     * with leading capitals.
     */
    object Action {
        const val SHOW_TOAST = "showToast"
        const val GET_DATA = "getData"
        const val POST_DATA = "postData"
        const val DELETE_DATA = "deleteData"
        /**
         * The name says case detail, but the value sent is "participateDiscussion".
         * OPEN_SCHEDULE_CELL, OPEN_CASE_CREATE, OPEN_CASE_HOME and the SET_TOOLBAR group follow
         * the same pattern.
         */
        const val OPEN_CASE_DETAIL = "participateDiscussion"
        const val OPEN_SCHEDULE_CELL = "didClickScheduleCell"
        const val OPEN_CASE_CREATE = "writeCases"
        const val OPEN_CASE_HOME = "viewMyCases"
        const val OPEN_CASE_THREAD_DETAIL = "caseThreadDetail"
        const val OPEN_CASE_COMMENT_ADD = "addCaseComment"
        const val OPEN_CASE_THREAD_ADD = "addCaseThread"
        const val SYNC_NATIVE_INFO = "syncNativeInfo"
        const val SET_TOOLBAR_FULL = "setViewControllerFull"
        const val SET_TOOLBAR_TITLE = "setViewControllerTitle"
        const val SET_TOOLBAR_RIGHT = "setRightBarButtonItem"
        const val SET_TOOLBAR_RIGHT_ENABLE = "setRightBarButtonItemEnabled"
        const val OPEN_NEW_PAGE = "openNewPage"
        const val POP_VIEW_CONTROLLER = "popViewController"
        const val FINISH_ACTIVITY = "finishActivity"
        const val HIDE_LOADING = "hideLoading"
        const val SHOW_LOADING = "showLoading"
        const val OPEN_ACTION_SHEET = "openActionSheet"
        /**
         * Unlike most actions, this value starts with a capital letter. IFRAME_HEIGHT_DID_CHANGE,
         * H5_CROSS_PAGE_NOTIFICATION, PLAY_PRE and PLAY_NEXT do the same, so match them exactly.
         */
        const val SHOW_THREAD_DETAIL = "ShowThreadDetail"
        const val OPEN_ALERT = "openAlert"
        const val OPEN_CASE_DETAIL_EDIT = "editCaseDetail"
        const val ON_DETAIL_COMPLETE = "getClassDetailComplete"
        const val CASE_EDIT_COMPLETION = "editCaseDidCompletion"
        const val CASE_EDIT_OPEN_ATTACHMENT = "clickAttachmentCard"
        const val SHOW_PLACE_HOLDER = "togglePlaceholderViewVisibility"
        const val GET_TOPIC_TEXT = "getTopicText"
        const val IFRAME_HEIGHT_DID_CHANGE = "IFrameHeightDidChange"
        const val H5_CROSS_PAGE_NOTIFICATION = "H5CrossPageNotification"
        const val SHOW_FULL_IMAGE = "showFullImage"
        const val CASE_DETAIL_OPEN = "jumpToEditCase"
        const val SHARE_TO_SOCIAL = "shareToSocial"
        const val PLAY_PRE = "PlayPre"
        const val PLAY_NEXT = "PlayNext"
    }

    /**
     * Constant names here are camel case, unlike the other objects. The values use mixed
     * conventions: some start with "k", one starts with "K", and others have no prefix.
     */
    object Notification {
        const val NotificationVoteThread = "kNotificationVoteThread"
        const val NotificationVoteCase = "kNotificationVoteCase"
        const val NotificationAddThread = "kNotificationAddThread"
        const val NotificationDeleteThread = "kNotificationDeleteThread"
        const val NotificationDeleteComment = "kNotificationDeleteComment"
        const val NotificationAddComment = "kNotificationAddComment"
        const val NotificationEditThread = "kNotificationEditThread"
        const val NotificationEditComment = "kNotificationEditComment"
        const val NotificationLMSEnroll = "kNotificationLmsEnroll"
        const val NotificationLMSSubmitSatisfySuccess = "SubmitLMSSatisfySuccessNotification"
        const val NotificationLMSVoteSuccess = "LMSVoteSuccessNotification"
        const val NotificationLMSSubmitQuestionSuccess = "SubmitLMSQuestionnaireSuccessNotification"
        const val NotificationQuestionnairePageInit = "QuestionnairePageInitNotification"
        const val NotificationOnToolbarRightClick = "KNotificationOnToolbarRightClick"
        const val NotificationCaseRefreshBlock = "EdxCaseWriteBlockRefresh"
        const val NotificationCaseEdit = "EdxCaseEditDetailRefresh"
    }

    /**
     * This pair of lifecycle event names is used for pages appearing and disappearing.
     */
    object Event {
        const val VIEW_APPEARED = "EventViewControllerAppeared"
        const val VIEW_DISAPPEARED = "EventViewControllerDisappeared"
    }

    /**
     * Handler names also mix lower-case and PascalCase values, and MCASE_DETAIL maps to
     * "EdxCaseEditHandler".
     */
    object Handler {
        const val ROUTER = "router"
        const val COMMON = "common"
        const val COMMON_UI = "commonUIHandler"
        const val CASE_WRITE = "CaseWriteBlock"
        const val CASE_VIEW = "CaseViewBlock"
        const val MCASE = "mcase"
        const val DISCUSSION = "discussion"
        const val HTML = "HTMLHandler"
        const val AUDIO = "AudioHandler"
        const val LMS_CLASS = "LmsClassDetailHandler"
        const val MCASE_DETAIL = "EdxCaseEditHandler"
    }
}
