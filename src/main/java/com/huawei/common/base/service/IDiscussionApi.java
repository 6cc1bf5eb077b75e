/*
 * Contract for discussion network calls, each answered by an Observable: listing threads and
 * replies for a course, deleting a thread, uploading media files and creating threads.
 */
package com.huawei.common.base.service;

import android.content.Context;

import com.huawei.common.business.discussion.model.Attachment;
import com.huawei.common.business.discussion.model.DiscussionThread;
import com.huawei.common.business.discussion.model.SubportalReply;
import com.huawei.common.business.discussion.model.ThreadBody;

import io.reactivex.Observable;

import java.util.List;

public interface IDiscussionApi {
    Observable<List<DiscussionThread>> getSubportalMyThreads(Context context, String courseId,
            int commentableId, String filter, String orderBy);

    Observable<List<SubportalReply>> getSubportReplies(Context context, String courseId,
            int threadId, String filter, String orderBy);

    Observable<String> deleteThread(String threadId, boolean isSub);

    /**
     * Of the two upload overloads, this one takes a Context and emits plain strings; the next one
     * emits Attachment objects.
     */
    Observable<List<String>> uploadMediaFiles(Context context, String courseId,
            int commentableId, String threadId, List<String> files);

    Observable<List<Attachment>> uploadMediaFiles(String courseId,
            int commentableId, String threadId, List<String> files);

    Observable<DiscussionThread> createThread(
            ThreadBody threadBody, boolean isParent);

    /**
     * This overload also takes an audio file list and a course ID alongside the body.
     */
    Observable<DiscussionThread> createThread(
            ThreadBody threadBody, List<String> audioFile, String courseId,
            boolean isParent);
}
