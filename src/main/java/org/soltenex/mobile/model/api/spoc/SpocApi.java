package org.soltenex.mobile.model.api.spoc;

import com.huawei.common.base.model.course.CourseComponent;
import com.huawei.common.base.model.course.Page;
import com.huawei.common.utils.rxjava.RxTools;
import com.ralmeren.mcourse.api.CourseAPI;
import com.ralmeren.model.data.course.ClassDetail;
import com.ralmeren.model.data.course.CourseIntroducelInfo;
import com.ralmeren.model.data.course.SurveyStatus;
import com.ralmeren.model.http.provider.RetrofitProvider;
import com.ralmeren.utils.base.DateUtil;

import org.soltenex.mobile.model.data.course.ClazzMember;
import org.soltenex.mobile.model.data.course.SignRowRecord;
import org.soltenex.mobile.model.data.course.SignSysTime;
import org.soltenex.mobile.model.data.survey.SurveyAnswerDetail;
import org.soltenex.mobile.model.data.survey.SurveyDetail;
import org.soltenex.mobile.model.data.survey.SurveySubmit;

import java.util.Date;
import java.util.List;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

/**
 * Singleton for the SPOC class screens. The class itself is a course run, so its info,
 * introduction, enrolment, outline and completed blocks come from the course API; the schedule
 * surveys, sign-in records and members come from SpocService.
 */
public class SpocApi {

    private SpocService spocService;

    private volatile static SpocApi sInstance;

    public static SpocApi getInstance() {
        if (sInstance == null) {
            synchronized (SpocApi.class) {
                if (sInstance == null) {
                    sInstance = new SpocApi();
                }
            }
        }
        return sInstance;
    }

    private SpocApi() {
        spocService = RetrofitProvider.getInstance().getWithOfflineCache().create(SpocService.class);
    }

    /**
     * Clears the singleton so the next getInstance() builds a new service.
     */
    public void reset() {
        sInstance = null;
    }

    private CourseAPI courseApi() {
        return CourseAPI.Companion.getInstance();
    }

    public Observable<ClassDetail> getCourseInfo(String clazzId) {
        return courseApi().getCourseInfo(clazzId);
    }

    public Observable<CourseIntroducelInfo> getCourseIntroduce(String courseId) {
        return courseApi().getCourseIntroduce(courseId);
    }

    public Observable<ResponseBody> postCourseEnrollment(String clazzId) {
        return courseApi().postCourseEnrollment(clazzId);
    }

    public Observable<CourseComponent> getCourseOutline(String clazzId, boolean isUseCache) {
        return courseApi().getCourseOutline(clazzId, isUseCache);
    }

    public Observable<List<String>> getCompletedBlocks(String clazzId) {
        return courseApi().getCompletedBlocks(clazzId);
    }

    /**
     * The schedule surveys this user has answered in the class; item_key is the schedule's uuid.
     */
    public Observable<List<SurveyStatus>> getClazzScheduleAllSurvey(String clazzId) {
        return spocService.getClazzScheduleAllSurvey(clazzId)
                .compose(RxTools.ioToMain());
    }

    /**
     * The survey every class schedule is evaluated with.
     */
    public Observable<SurveyDetail> getClazzScheduleSurveyDetail() {
        return spocService.getClazzScheduleSurveyDetail()
                .compose(RxTools.ioToMain());
    }

    public Observable<SurveyAnswerDetail> getClazzScheduleSurveyAnswerDetail(String answerId) {
        return spocService.getClazzScheduleSurveyAnswerDetail(answerId)
                .compose(RxTools.ioToMain());
    }

    public Observable<ResponseBody> submitClassScheduleSurvey(SurveySubmit submit) {
        return spocService.submitClassScheduleSurvey(submit.getSurvey_uuid(), submit)
                .compose(RxTools.ioToMain());
    }

    /**
     * The records of one local day, asked as "yyyy-MM-dd".
     */
    public Observable<List<SignRowRecord>> getSpocTodaySign(String clazzId, Date day) {
        return spocService.getSpocSignRecords("no-cache", clazzId, DateUtil.formatDateToLocalYMD(day))
                .compose(RxTools.ioToMain());
    }

    public Observable<List<SignRowRecord>> getSpocSignRecords(String clazzId) {
        return spocService.getSpocSignRecords("no-cache", clazzId, null)
                .compose(RxTools.ioToMain());
    }

    public Observable<SignSysTime> getSpocSignSystemTime() {
        return spocService.getSpocSignSystemTime("no-cache")
                .compose(RxTools.ioToMain());
    }

    /**
     * The record's event_key is the class id it is posted to.
     */
    public Observable<ResponseBody> postSpocSignRecords(SignRowRecord record) {
        return spocService.postSpocSignRecords(record.getEvent_key(), record)
                .compose(RxTools.ioToMain());
    }

    public Observable<Page<ClazzMember>> getClazzMembers(String clazzId, int page) {
        return spocService.getClazzMembers(clazzId, page)
                .compose(RxTools.ioToMain());
    }
}
