/*
 * Wraps the Retrofit HomeService in Observables for the home, learning, exam, live, playback and
 * favorites screens. Each public method builds the request arguments (a Cache-Control value, the
 * stored username, the organization code, a language code or a fixed page size) and calls one
 * service method. Some then map the reply into a simpler value, and every Observable-returning
 * method composes RxTools.ioToMain onto the stream. A single lazily created instance owns the
 * service, and reset() rebuilds it from RetrofitProvider. Raw ResponseBody replies are read with
 * org.json, and the banner string is read with Gson.
 */
package org.soltenex.mobile.model.api.home

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.huawei.common.utils.other.Language
import com.huawei.common.utils.rxjava.RxTools
import com.ralmeren.constants.Config
import com.ralmeren.constants.UserPrefs
import com.ralmeren.model.data.course.SearchResultData
import com.ralmeren.model.http.provider.RetrofitProvider
import io.reactivex.Observable
import okhttp3.ResponseBody
import org.soltenex.mobile.model.data.banner.HomeTopBannerModel
import org.soltenex.mobile.model.data.course.CollectList
import org.soltenex.mobile.model.data.course.paging.LearningPage
import org.soltenex.mobile.model.data.exam.Exams
import org.soltenex.mobile.model.data.others.LivePage
import org.soltenex.mobile.model.data.others.LivePlayback
import org.soltenex.mobile.model.data.others.LiveResponse
import org.soltenex.mobile.model.data.others.PlaybackDetail
import org.soltenex.mobile.model.data.program.ProgramResponse
import org.soltenex.mobile.model.data.subportal.HomeSubportal
import org.json.JSONObject

class HomeApi {

    companion object {
        /**
         * Created on first access under a lock, so concurrent first callers share one HomeApi;
         * Java callers reach getInstance under the name instanceOf.
         */
        val instance: HomeApi by lazy(
            mode = LazyThreadSafetyMode.SYNCHRONIZED, initializer = { HomeApi() }
        )
        @JvmName("instanceOf") fun getInstance(): HomeApi = instance
    }

    /**
     * Taken from the offline-cache Retrofit client at construction; it is a var so reset() can
     * replace it, while Observables already returned keep the service they were built from.
     */
    private var homeService: HomeService = getHomeServices()
    private fun getHomeServices(): HomeService {
        return RetrofitProvider.getInstance().withOfflineCache.create(HomeService::class.java)
    }

    /**
     * Later calls use a service created from RetrofitProvider's current withOfflineCache client.
     */
    fun reset() {
        homeService = getHomeServices()
    }

    /*
    *获取未读消息数量
    */
    fun getUnreadMessageCount(): Observable<Int> {
        // Reads the body as text and takes the integer message_number; JSONObject or getInt throw
        // if the text is not JSON or the field is missing or not numeric, and the throw inside map
        // reaches subscribers as onError.
        return homeService.getUnreadMessageNumber(getUserName())
            .map {
                val result = it.string()
                val dataObject = JSONObject(result)
                dataObject.getInt("message_number")
            }.compose(RxTools.ioToMain())
    }

    /*
     * 获取首页banner
     */
    fun getHomeBanner(useStaleCache: Boolean): Observable<List<HomeTopBannerModel>> {
        // The banner endpoint is typed as String, so the array is converted here, one element at a
        // time.
        return homeService.getHomeBanner(getStaleCache(useStaleCache))
            .map {
                jsonToArrayList(it, HomeTopBannerModel::class.java)
            }.compose(RxTools.ioToMain())
    }

    fun getSubportalList(useStaleCache: Boolean): Observable<HomeSubportal> {
        return homeService.getSubportalList(getStaleCache(useStaleCache))
            .compose(RxTools.ioToMain())
    }

    fun getProgramList(useStaleCache: Boolean): Observable<SearchResultData> {
        // Follows the app locale: Chinese gives lan=zh with the level_type_zh facet, anything else
        // gives lan=en with level_type:Program; only page 1 with 6 results is requested.
        val lan: String = if (Language.isZHLanguage()) "zh" else "en"
        val appFacets = if (Language.isZHLanguage()) "level_type_zh:课程系列" else "level_type:Program"
        return homeService.getProgramList(
            getStaleCache(useStaleCache), 1, 6, lan, appFacets
        ).compose(RxTools.ioToMain())
    }

    // 新的 program 列表
    fun getProgramList(page: Int, keyword: String?): Observable<ProgramResponse> {
        // Page size is fixed at 20; a null keyword makes Retrofit leave search_string out of the
        // URL.
        return homeService.getProgramAllist(keyword, page, 20)
            .compose(RxTools.ioToMain())
    }

    /*
     * 获取考试列表
     */
    fun getExamList(page: Int, isPass: Int?, keyword: String?): Observable<Exams> {
        // isPass and keyword are optional filters; null values are left out of the query.
        return homeService.getMyExams(getOrganizationCode(), page, 20, isPass, keyword)
            .compose(RxTools.ioToMain())
    }

    /*
    *获取已报名课程列表
     *use offline cache
     */
    fun getEnrolledCourseList(
            useStaleCache: Boolean, page: Int, status: Int?, keyword: String?,
    ): Observable<LearningPage> {
        // The username fills the URL path and the organization code the org filter; a null status
        // sends no status filter.
        return homeService.getMyEnrolledCourses(
            getStaleCache(useStaleCache), getUserName(), getOrganizationCode(), page, 20,
            status, keyword
        ).compose(RxTools.ioToMain())
    }

    /**
     * Read on every call, so a changed Config value applies to the next request.
     */
    private fun getOrganizationCode() = Config.getInstance().organizationCode

    /*
    * SPOC课程列表
     *use offline cache
     */
    fun getEnrolledCourseSpocList(
        useStaleCache: Boolean, page: Int, courserun_status: String?, keyword: String?, level_type: String?,
    ): Observable<LearningPage> {
        // Same endpoint as getEnrolledCourseList, but it filters by the courserun_status and
        // level_type strings instead of the integer status.
        return homeService.getMyEnrolledSpocCourses(
            getStaleCache(useStaleCache), getUserName(), getOrganizationCode(), page, 20, courserun_status, keyword, level_type
        ).compose(RxTools.ioToMain())
    }

    /**
     * 更改报名状态
     */
    fun changeEnrollment(courseId: String): Observable<ResponseBody> {
        // Always sends the unenroll action, so this can only remove the enrollment for courseId.
        return homeService.changeEnrollment(courseId, "unenroll")
            .compose(RxTools.ioToMain())
    }

    /*获取最近直播列表*/

    fun getLatestLive(pageSize: Int): Observable<LivePage> {
        return homeService.getLatestLive(pageSize).compose(RxTools.ioToMain())
    }

    /**
     * 获取课程直播权限
     */
    fun getLivePermission(liveId: String?): Observable<ResponseBody> {
        return homeService.getLivePermission(liveId).compose(RxTools.ioToMain())
    }

    /**
     * 获取课程直播地址等信息
     */
    fun getLiveDetail(liveId: String?): Observable<LiveResponse> {
        return homeService.getLiveDetail(liveId).compose(RxTools.ioToMain())
    }

    /*获取精彩回顾列表*/

    fun getPlaybackLive(page: Int, pageSize: Int): Observable<LivePlayback> {
        return homeService.getPlaybackLive(page, pageSize).compose(RxTools.ioToMain())
    }

    /*获取精彩回顾直播地址等信息*/

    fun getPlaybackDetail(uuid: String): Observable<PlaybackDetail> {
        // The current time goes out as the t query parameter, so each request URL differs and no
        // cached copy stored under an earlier URL is reused.
        val timeStamp = System.currentTimeMillis()
        return homeService.getPlaybackDetail(uuid, timeStamp)
            .compose(RxTools.ioToMain())
    }

    fun getCollectList(page: Int, tabType: String): Observable<CollectList> {
        return homeService.getCollectList(getUserName(), page, tabType)
            .compose(RxTools.ioToMain())
    }

    /*获取热门课程*/
    fun getHotCourseList(useStaleCache: Boolean): Observable<List<SearchResultData.SearchResult>> {
        val lan = if (Language.isZHLanguage()) "zh" else "en"
        // Hot courses: 5 results with ordering "-enrolled_students,-start" and no domain filter;
        // the map drops the paging wrapper and keeps only the results list.
        return homeService.getCourseList(
            getStaleCache(useStaleCache), null, lan,
            "-enrolled_students,-start", 5
        )
            .map {
                it.results
            }.compose(RxTools.ioToMain())
    }

    /*获取最新课程*/
    fun getNewCourseList(useStaleCache: Boolean): Observable<List<SearchResultData.SearchResult>> {
        val lan = if (Language.isZHLanguage()) "zh" else "en"
        // Same query as getHotCourseList, but the sort keys are swapped so start leads, and 6
        // results are requested instead of 5.
        return homeService.getCourseList(
            getStaleCache(useStaleCache), null, lan,
            "-start,-enrolled_students", 6
        )
            .map {
                it.results
            }.compose(RxTools.ioToMain())
    }


    /**
     * Parses data as an array of JsonObject through a TypeToken, then converts each element to
     * tClass on its own, because the erased ArrayList<T> type cannot be handed to Gson. For
     * example, a two-element array gives a two-element list in the same order.
     */
    private fun <T> jsonToArrayList(
            data: String, tClass: Class<T>,
    ): ArrayList<T> {
        val type = object : TypeToken<ArrayList<JsonObject>>() {}.type
        val jsonArray = Gson().fromJson<ArrayList<JsonObject>>(data, type)
        val arrayList = ArrayList<T>()
        for (item in jsonArray) {
            arrayList.add(Gson().fromJson(item, tClass))
        }
        return arrayList
    }

    /**
     * Empty string when no profile or username is stored; callers place the value into URL paths
     * as it is.
     */
    private fun getUserName(): String {
        return UserPrefs.getInstance().profile?.username ?: ""
    }

    fun getCouponCount(): Observable<Int> {
        // Same parsing as getUnreadMessageCount, reading the count field from the first voucher
        // page.
        return homeService.getCouponCount()
            .map {
                val result = it.string()
                val dataObject = JSONObject(result)
                dataObject.getInt("count")
            }.compose(RxTools.ioToMain())
    }

    fun getLearnDuration(): Observable<Map<String, Int>> {
        return homeService.getLearnDuration()
            .map {
                // Keys are logDate (empty string when null) and values are totalDuration converted
                // with toInt(). associate keeps the last entry when a date repeats and keeps input
                // order, and a null durationInfo gives an empty map.
                it.durationInfo?.associate { item ->
                    Pair<String, Int>(item.logDate ?: "", item.totalDuration.toInt())
                } ?: LinkedHashMap<String, Int>()
            }
            .compose(RxTools.ioToMain())
    }

    private fun getStaleCache(userStaleCache: Boolean): String {
        // true lets the cache answer with an entry up to that long past its freshness, and false
        // forces revalidation with the server.
        return if (userStaleCache) "max-stale=86400" else "no-cache" // 60 * 60 * 24 = 24 hours
    }

}
