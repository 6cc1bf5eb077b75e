/*
 * Declares the Retrofit endpoints for program detail, the user's class enrollments and the paged
 * program search. The first two return Observables and the search suspends, matching how
 * ProgramApi calls each.
 */
package com.ralmeren.mprogram.api

import com.ralmeren.model.data.course.SearchResultData
import com.ralmeren.mprogram.model.ClassEnrollment
import com.ralmeren.mprogram.model.ProgramDetailInfo
import com.ralmeren.mprogram.model.ProgramPage
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface ProgramService {
    @GET("/catalog/api/v1/programs/{program_id}/?published_course_runs_only=1")
    fun getProgramDetail(@Path("program_id") programId: String): Observable<ProgramDetailInfo>

    @GET("/api/mobile/v0.5/v1/enrollments_info/{username}")
    fun getClassEnrollments(@Path("username") userName: String, @Query("ids") classIds: String): Observable<List<ClassEnrollment>>

    /**
     * The fixed part excludes LIVE and PLAYBACK and sorts by enrolled students, then start, both
     * descending; the trailing ampersand leaves room for the added parameters.
     */
    @GET("/catalog/api/v1/search/all/facets/?exclude=LIVE,PLAYBACK&ordering=-enrolled_students,-start&")
    suspend fun getProgramList(
        @Header("Cache-Control") cacheControl: String,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int,
        @Query("lan") lan: String,
        @Query("app_selected_facets") appSelect: String
    ): ProgramPage<ProgramDetailInfo>
}
