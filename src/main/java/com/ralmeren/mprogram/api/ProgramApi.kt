/*
 * Wraps the Retrofit program service in one lazily created shared instance, exposing its endpoints
 * as RxJava streams switched to the main thread or as a suspending call run on the IO dispatcher.
 * The service is built from the provider's offline-caching client at construction and again on
 * reset, so callers should go through instance rather than keep their own service reference.
 */
package com.ralmeren.mprogram.api

import com.huawei.common.utils.other.Language
import com.huawei.common.utils.rxjava.RxTools
import com.ralmeren.constants.UserPrefs
import com.ralmeren.model.data.course.SearchResultData
import com.ralmeren.model.http.provider.RetrofitProvider
import com.ralmeren.mprogram.model.ClassEnrollment
import com.ralmeren.mprogram.model.ProgramDetailInfo
import com.ralmeren.mprogram.model.ProgramPage
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProgramApi private constructor() {
    private lateinit var programService: ProgramService

    init {
        programService = getProgramServices()
    }

    private fun getProgramServices(): ProgramService {
        return RetrofitProvider.getInstance().withOfflineCache.create(ProgramService::class.java)
    }

    fun reset() {
        // Rebuilding picks up whatever client the provider returns now, so calls made after reset
        // use it.
        programService = getProgramServices()
    }

    private fun getUserName(): String {
        val profile = UserPrefs.getInstance().profile
        // With no stored profile the username is empty, so the enrollments URL gets an empty path
        // segment.
        return profile?.username ?: ""
    }

    fun getProgramDetail(programId: String): Observable<ProgramDetailInfo> {
        return programService.getProgramDetail(programId).compose(RxTools.ioToMain())
    }

    fun getClassEnrollments(classIds: String): Observable<List<ClassEnrollment>> {
        return programService.getClassEnrollments(getUserName(), classIds).compose(RxTools.ioToMain())
    }

    suspend fun getProgramList(useStaleCache: Boolean, page: Int): ProgramPage<ProgramDetailInfo> {
        return withContext(Dispatchers.IO) {
            // The language code and the facet filter below follow the same language check, so both
            // always change together.
            val lan = if (Language.isZHLanguage()) "zh" else "en"
            val appSelect = if (Language.isZHLanguage()) "level_type:Program" else "level_type_zh:\u8bfe\u7a0b\u7cfb\u5217"
            // Page size is fixed at 20, so page n covers results 20*(n-1)+1 to 20*n if pages start
            // at 1.
            programService.getProgramList(
                cacheControl = getStaleCache(useStaleCache),
                page = page,
                pageSize = 20,
                lan = lan,
                appSelect = appSelect
            )
        }
    }

    private fun getStaleCache(userStaleCache: Boolean): String {
        // Stale mode accepts a cached response up to 86400 seconds (one day) old; otherwise the
        // cache must revalidate with the server.
        return if (userStaleCache) "max-stale=86400" else "no-cache"
    }

    companion object {
        /**
         * SYNCHRONIZED means concurrent first reads still construct only one ProgramApi.
         */
        val instance: ProgramApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ProgramApi()
        }
    }
}
