/*
 * Creates course discussion threads and comments, deletes subportal threads, lists subportal
 * threads and replies, and uploads audio and image attachments. Every request goes through the one
 * Retrofit DiscussionService built when the singleton is created. Results come back as RxJava
 * Observables whose work starts on an IO thread and whose results arrive on the Android main
 * thread. Media attachments follow a fixed order: for each file an upload URL and object key are
 * fetched, the file is PUT to that URL with a separate OkHttp client, and an Attachment holding
 * the object key is built. createResponse posts its comment only after every upload has produced
 * its Attachment. A boolean flag on most calls chooses between the regular discussion endpoints
 * and the subportal ones.
 */
package com.ralmeren.model.api.discussion;

import android.content.Context;

import com.huawei.common.base.model.course.OBSResponse;
import com.huawei.common.base.service.HttpResultFunc;
import com.huawei.common.base.service.IDiscussionApi;
import com.huawei.common.business.discussion.model.Attachment;
import com.huawei.common.business.discussion.model.CommentBody;
import com.huawei.common.business.discussion.model.DiscussionComment;
import com.huawei.common.business.discussion.model.DiscussionThread;
import com.huawei.common.business.discussion.model.SubportalReply;
import com.huawei.common.business.discussion.model.SubportalThreadBody;
import com.huawei.common.business.discussion.model.SubportalThreadsAndRelies;
import com.huawei.common.business.discussion.model.ThreadBody;
import com.huawei.common.utils.EmptyHelper;
import com.huawei.common.utils.rxjava.RxTools;
import com.ralmeren.model.http.provider.RetrofitProvider;
import com.ralmeren.utils.other.ImageSize;
import com.ralmeren.utils.rxjava.Transformer;
import com.ralmeren.utils.tools.BitmapUtil;
import com.ralmeren.utils.tools.FileUtils;
import com.ralmeren.utils.tools.StringUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;

/**
 * State here is shared by every caller of the singleton: the Retrofit service, and the upload-URL
 * call most recently started, which getUploadUrlandObjectKey cancels when it starts the next one.
 */
public class DiscussionApi implements IDiscussionApi {
    /**
     * Sent as the context of subportal thread bodies and of the subportal list queries.
     */
    private static final String PATH_SUBPORTAL_CONTEXT = "subportal";
    /**
     * Prefix that both subportal list methods put in front of the course id.
     */
    private static final String PATH_SUBPORTAL_V1 = "subportal-v1:";
    /**
     * Declared volatile so that the double-checked locking in getInstance only publishes a fully
     * constructed instance.
     */
    private static volatile DiscussionApi sInstance;
    /**
     * The last upload-URL request, kept so that a newer request can cancel it.
     */
    private Call<OBSResponse> getUploadUrlCall;
    private DiscussionService discussionService;

    /**
     * Lazy creation: the first null check skips the lock once the instance exists. The second
     * check, made under the class lock, stops two threads that both saw null from each building an
     * instance.
     */
    public static DiscussionApi getInstance() {
        if (sInstance == null) {
            synchronized (DiscussionApi.class) {
                if (sInstance == null) {
                    sInstance = new DiscussionApi();
                }
            }
        }
        return sInstance;
    }

    private DiscussionApi() {
        // The service is built once per instance from the provider's offline-cache Retrofit, so
        // every call made through this object shares that configuration.
        discussionService = RetrofitProvider.getInstance().getWithOfflineCache().
                create(DiscussionService.class);
    }

    /**
     * Drops the singleton, so the next getInstance builds a new one with a fresh service. Code
     * that still holds the old instance keeps using it.
     */
    public void reset() {
        sInstance = null;
    }

    /**
     * upload medias: audio and images
     */

    @Override
    public Observable<List<Attachment>> uploadMediaFiles(String courseId,
                                                         int duration,
                                                         String audioPath, List<String> imagefilePathList) {
        // Order matters: audio goes first when present, then images in list order, and zip keeps
        // that order. Example: one audio path and images [a, b] give three uploads and the result
        // [audio, a, b]. imagefilePathList must be non-null because size() is called on it.
        List<Observable<Attachment>> observables = new ArrayList<>();
        if (!(EmptyHelper.isEmpty(audioPath))) {
            observables.add(uploadDiscussionMedia(courseId, audioPath, "audio", duration));
        }
        for (int i = 0; i < imagefilePathList.size(); i++) {
            observables.add(uploadDiscussionMedia(courseId, imagefilePathList.get(i), "image", 0));
        }

        // zip waits until each upload has emitted its Attachment and then combines them into one
        // list. An error from any upload becomes the error of the whole result. subscribeOn(io)
        // runs the blocking network steps inside each upload off the main thread. With no audio
        // and no images there are no sources and nothing is emitted, which is why createResponse
        // handles that case itself.
        return Observable.zip(observables, new Function<Object[], List<Attachment>>() {
            @Override
            public List<Attachment> apply(Object[] objects) throws Exception {
                List<Attachment> attachments = new ArrayList<>();
                for (Object object : objects) {
                    attachments.add((Attachment) object);
                }
                return attachments;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<DiscussionThread> createThread(@Body ThreadBody threadBody, boolean classX) {
        // Subportal threads use their own body type. The course id, attachments, raw body, title,
        // topic id and type are copied across, and the context is set to the subportal value.
        if (classX) {
            SubportalThreadBody subportalThreadBody = new SubportalThreadBody();
            subportalThreadBody.setContext(PATH_SUBPORTAL_CONTEXT);
            subportalThreadBody.setCourseId(threadBody.getCourseId());
            subportalThreadBody.setAttachments(threadBody.getAttachments());
            subportalThreadBody.setRawBody(threadBody.getRawBody());
            subportalThreadBody.setTitle(threadBody.getTitle());
            subportalThreadBody.setTopicId(threadBody.getTopicId());
            subportalThreadBody.setType(threadBody.getType());
            // The endpoint returns a raw body. Transformer.trans is given DiscussionThread.class
            // to produce typed results, failures are routed to HttpResultFunc, and ioToMain sets
            // the threads.
            return discussionService.createSubportalThread(subportalThreadBody)
                    .compose(Transformer.trans(DiscussionThread.class)).onErrorResumeNext(new HttpResultFunc<DiscussionThread>())
                    .compose(RxTools.<DiscussionThread>ioToMain());
        }
        return discussionService.createThread(threadBody).
                compose(Transformer.trans(DiscussionThread.class)).onErrorResumeNext(new HttpResultFunc<DiscussionThread>())
                .compose(RxTools.<DiscussionThread>ioToMain());
    }

    /**
     * Uploads one file and emits its Attachment. Nothing runs until subscription, and each step
     * blocks, so the subscribing thread must be allowed to do network work. Steps: fetch an upload
     * URL and object key for the file name, course and MIME type; PUT the file to that URL; on
     * success build the Attachment from the object key, file name, type, course, size and
     * duration, plus width and height for images.
     */
    private Observable<Attachment> uploadDiscussionMedia(final String courseId,
                                                         final String filePath,
                                                         final String type,
                                                         final int duration) {
        return Observable.create(new ObservableOnSubscribe<Attachment>() {
            @Override
            public void subscribe(ObservableEmitter<Attachment> emitter) throws Exception {
                try {
                    File file = new File(filePath);
                    OBSResponse response = getUploadUrlandObjectKey(file.getName(), courseId, StringUtil.getMimeType(file).toString());
                    // Both values are required: the URL receives the bytes and the object key is
                    // what the Attachment stores. A null response, or either value empty, ends in
                    // the "Empty upload Url." error.
                    if (response != null && !EmptyHelper.isEmpty(response.getUrl()) && !EmptyHelper.isEmpty(response.getObjectKey())) {
                        // The PUT uses the same MIME type that was sent in the upload-URL request,
                        // so the two stay consistent.
                        Response uploadResponse = putFile(StringUtil.getMimeType(file), response.getUrl(), file);
                        try {
                        if (uploadResponse != null) {
                            // A non-2xx status becomes an error that carries the HTTP code, for
                            // example "Upload failed: 403".
                            if (uploadResponse.isSuccessful()) {
                                Attachment attachment = new Attachment();
                                attachment.setFileName(file.getName());
                                attachment.setFileType(type);
                                attachment.setObjectKey(response.getObjectKey());
                                attachment.setCourseId(courseId);
                                // Only images get dimensions, and those stay unset when BitmapUtil
                                // returns no size.
                                if ("image".equals(type)) {
                                    ImageSize imageSize = BitmapUtil.getImageSize(filePath);
                                    if (imageSize != null) {
                                        attachment.setWidth(imageSize.getWidth());
                                        attachment.setHeight(imageSize.getHeight());
                                    }
                                }
                                attachment.setFileSize(FileUtils.getFileOrFilesSize(filePath, 2));
                                attachment.setDuration(duration);
                                emitter.onNext(attachment);
                            } else {
                                emitter.onError(new Exception("Upload failed: " + uploadResponse.code()));
                            }
                        }
                        } finally {
                            // Closed whether or not the upload succeeded, which releases the
                            // response body and its connection.
                            if (uploadResponse != null) {
                                uploadResponse.close();
                            }
                        }
                    } else {
                        emitter.onError(new Exception("Empty upload Url."));
                    }
                } catch (Exception e) {
                    emitter.onError(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts a comment with the given attachments. It goes to the subportal endpoint when classX is
     * true and to the regular endpoint otherwise. parentId travels in the body together with the
     * thread id and the text.
     */
    public Observable<DiscussionComment> createCommentX(String threadId, String rawBody, String parentId,
                                                        List<Attachment> attachments, String courseId, boolean classX) {
        CommentBody commentBody = new CommentBody(threadId, rawBody, parentId);
        commentBody.setAttachments(attachments);
        if (classX) {
            return discussionService.createSubportalComment(commentBody).
                    compose(Transformer.trans(DiscussionComment.class)).onErrorResumeNext(new HttpResultFunc<DiscussionComment>())
                    .compose(RxTools.<DiscussionComment>ioToMain());
        }
        return discussionService.createComment(commentBody).
                compose(Transformer.trans(DiscussionComment.class)).onErrorResumeNext(new HttpResultFunc<DiscussionComment>())
                .compose(RxTools.<DiscussionComment>ioToMain());
    }

    /**
     * Blocking request for an upload URL and object key. Returns the parsed body, or null on an
     * IOException; Retrofit also gives a null body for a non-2xx response.
     */
    private OBSResponse getUploadUrlandObjectKey(String fileName, String courseId, String contentType) {
        // The field is shared by all uploads, so starting a request cancels whatever call the
        // field still holds from an earlier one.
        if (getUploadUrlCall != null)
            getUploadUrlCall.cancel();
        getUploadUrlCall = discussionService.getOBSUploadResponse(fileName, courseId, contentType);
        try {
            retrofit2.Response<OBSResponse> uploadResponse = getUploadUrlCall.execute();
            return uploadResponse.body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Blocking lookup of the OBSResponse for an object key. It runs on the caller's thread, so on
     * Android it must be called off the main thread. Returns null on an IOException or a non-2xx
     * response.
     */
    public OBSResponse getImageUrlByKey(String objectKey) {
        Call<OBSResponse> uploadUrlCallReset = discussionService.getOBSResponse(objectKey);
        try {
            retrofit2.Response<OBSResponse> uploadResponse = uploadUrlCallReset.execute();
            return uploadResponse.body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * upload file
     */
    private Response putFile(MediaType contentType, String url, File file) throws IOException {
        // The file contents become the PUT body, sent with the given content type.
        RequestBody requestBody = RequestBody.create(contentType, file);
        Request request = new Request.Builder().url(url).put(requestBody).build();
        // A new plain OkHttpClient is built for each upload, so the Retrofit client's interceptors
        // and cache do not apply to this request.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        // Runs synchronously. The caller owns the returned Response and must close it.
        Response response = okHttpClient.newCall(request).execute();
        return response;
    }

    @Override
    public Observable<String> deleteThread(String threadId, boolean classX) {
        if (classX) {
            // The subportal delete emits the raw text of the server's response body.
            return discussionService.deleteSubportalThread(threadId)
                    .map((new Function<ResponseBody, String>() {
                        @Override
                        public String apply(ResponseBody responseBody) throws Exception {
                            return responseBody.string();
                        }
                    }))
                    .onErrorResumeNext(new HttpResultFunc<String>()).compose(RxTools.<String>ioToMain());
        }
        return null;
    }

    /**
     * get subportal's my post
     */
    @Override
    public Observable<List<DiscussionThread>> getSubportalMyThreads(final Context context, String courseId, int page, String topicId, String replyType) {
        // The course id gets the subportal prefix; for example "c1" is sent as "subportal-v1:c1".
        courseId = PATH_SUBPORTAL_V1.concat(courseId);
        // One endpoint returns threads and replies together. This method keeps the threads, and
        // getSubportReplies keeps the replies from the same request.
        return discussionService.getSubportalThreadAndReplies(courseId, PATH_SUBPORTAL_CONTEXT, page,
                topicId, replyType)
                .map(new Function<SubportalThreadsAndRelies, List<DiscussionThread>>() {
                    @Override
                    public List<DiscussionThread> apply(SubportalThreadsAndRelies subportalDiscussionResponse) throws Exception {
                        return subportalDiscussionResponse.getResults().getThreads();
                    }
                })
                .onErrorResumeNext(new HttpResultFunc<List<DiscussionThread>>())
                .compose(RxTools.<List<DiscussionThread>>ioToMain());
    }

    /**
     * get subportal's my reply
     */
    @Override
    public Observable<List<SubportalReply>> getSubportReplies(final Context context, String courseId, int page, String topicId, String replyType) {
        // Same request and the same prefixed course id as getSubportalMyThreads; only the mapping
        // step differs.
        courseId = PATH_SUBPORTAL_V1.concat(courseId);
        return discussionService.getSubportalThreadAndReplies(courseId, PATH_SUBPORTAL_CONTEXT, page,
                topicId, replyType)
                .map(new Function<SubportalThreadsAndRelies, List<SubportalReply>>() {
                    @Override
                    public List<SubportalReply> apply(SubportalThreadsAndRelies subportalDiscussionResponse) throws Exception {
                        return subportalDiscussionResponse.getResults().getReplies();
                    }
                })
                .onErrorResumeNext(new HttpResultFunc<List<SubportalReply>>())
                .compose(RxTools.<List<SubportalReply>>ioToMain());
    }

    /**
     * Creates a comment, first uploading any media. The comment is created inside flatMap, so it
     * is posted only after every upload has succeeded, and with the Attachments in upload order.
     * An upload error means no comment is posted.
     */
    public Observable<DiscussionComment> createResponse(final String courseId, final String threadId,
                                                        final String rawText, final String audioFilePath,
                                                        final int duration,
                                                        final List<String> imageFilePathList,
                                                        final String parentId,
                                                        final boolean isSubportal) {
        // With neither audio nor images nothing is uploaded, and the comment is sent with an empty
        // attachment list. This also keeps uploadMediaFiles from zipping zero sources.
        if (EmptyHelper.isEmpty(audioFilePath) && EmptyHelper.isEmpty(imageFilePathList)) {
            return createCommentX(threadId, rawText, parentId, new ArrayList<Attachment>(), courseId, isSubportal);
        }
        return uploadMediaFiles(courseId, duration, audioFilePath, imageFilePathList)
                .flatMap(new Function<List<Attachment>, ObservableSource<DiscussionComment>>() {
                    @Override
                    public ObservableSource<DiscussionComment> apply(List<Attachment> attachments) throws Exception {
                        return createCommentX(threadId, rawText, parentId, attachments, courseId, isSubportal);
                    }
                });
    }

    // Not supported by this implementation
    @Override
    public Observable<DiscussionThread> createThread(ThreadBody threadBody, List<String> filePathList,
                                                     String audioPath, boolean classX) {
        return null;
    }

    // Not supported by this implementation
    @Override
    public Observable<List<String>> uploadMediaFiles(Context context, String courseId, int duration,
                                                     String audioPath, List<String> imagefilePathList) {
        return null;
    }
}
