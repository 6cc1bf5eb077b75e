/*
 * Drives photo checks for an exam anti-cheating picker screen. initData must run first: it reads
 * the examination id and anti-cheating record from the Bundle and seeds cheatingConfig, and
 * uploads fail while those ids are null. Each check zips a photo upload with a server check call
 * and reports the outcome through the view. The outcome is also stored in headValid or
 * idCardValid. The head check then chains into identityVerify. All subscriptions share one
 * CompositeDisposable, which is cleared when the observed lifecycle is destroyed.
 */
package com.ralmeren.mexam.cheating.picker

import android.os.Bundle
import android.util.Log

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.huawei.common.utils.rxjava.RxTools
import com.ralmeren.mexam.ExamRouter
import com.ralmeren.mexam.api.ExamApi
import com.ralmeren.mexam.model.CheatingConfig
import com.ralmeren.mexam.model.CommonResponse
import com.ralmeren.mexam.model.DISABLE
import com.ralmeren.mexam.model.ENABLE
import com.ralmeren.mexam.model.ExamAntiCheating
import com.ralmeren.utils.tools.StringUtil

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction

import java.io.File
import java.io.IOException

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class PickerPresenter(private val view: PickerContract.IView) : PickerContract.IPresenter, DefaultLifecycleObserver {

    private val tag: String = "PickerPresenter"

    /**
     * Both ids stay null until initData gets a non-null bundle; uploadPicture emits an error while
     * either is null.
     */
    private var examinationId: String? = null
    private var cheatingId: String? = null

    /**
     * Each check resets its flag to false before starting and on any error, so a flag is true only
     * after its check finishes with a true result.
     */
    var headValid = false
    var idCardValid = false

    private var examAntiCheating: ExamAntiCheating? = null
    /**
     * initData writes the anti-cheating id and camera flag here; idCardValidFinished and
     * headValidFinished write the ENABLE/DISABLE flags.
     */
    val cheatingConfig: CheatingConfig by lazy { CheatingConfig() }

    /**
     * Holds every check subscription so onDestroy can dispose them together.
     */
    private val compositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    override fun initData(bundle: Bundle?) {
        bundle?.let {
            examinationId = bundle.getString(ExamRouter.EXTRA_EXAMINATION_ID)
            // The bundle must carry this extra, since the cast to a non-null type throws when it
            // is absent.
            examAntiCheating = bundle.getSerializable(ExamRouter.EXTRA_EXAM_ANTI_CHEATING) as ExamAntiCheating
            cheatingId = examAntiCheating?.againstCheatId
            cheatingConfig.againstCheatId = cheatingId
            // The camera flag is set to 1 whenever a bundle is supplied, regardless of the
            // record's contents.
            cheatingConfig.isExistCamera = 1
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // clear() disposes the current subscriptions but keeps the container usable for later
        // checks.
        compositeDisposable.clear()
    }

    private fun uploadPicture(filePath: String, pickerType: String): Observable<String> {
        // Both network calls use blocking execute(), so this work runs on whichever thread
        // subscribes.
        return Observable.create {

            if (examinationId == null) {
                it.onError(NullPointerException("params: examinationId is null."))
                return@create
            }

            if (cheatingId == null) {
                it.onError(NullPointerException("params: cheatingId is null"))
                return@create
            }

            // First step: ask the exam API for an upload URL for this picker type; a null body or
            // empty data ends in the error branches below.
            val obsUrlResponse = ExamApi.getInstance().getObsUploadUrl(
                examinationId,
                cheatingId,
                pickerType
            ).execute().body()

            if (obsUrlResponse != null) {
                if (obsUrlResponse.data?.isNotEmpty() == true) {

                    val file = File(filePath)
                    // The content type is derived from the file itself.
                    val requestBody =
                        RequestBody.create(StringUtil.getMimeType(file), file)
                    val request: Request = Request.Builder()
                        .url(obsUrlResponse.data!!.toString())
                        .put(requestBody)
                        .build()

                    try {
                        // The file is sent as a PUT to the returned URL; a successful response
                        // emits its body text, or an empty string when there is no body.
                        val response = OkHttpClient.Builder().build().newCall(request).execute()
                        if (response.isSuccessful) {
                            it.onNext(response.body?.string() ?: "")
                        } else {
                            // Closing releases the failed response before the error is signalled.
                            response.close()
                            it.onError(Exception("obs upload photo failed"))
                        }
                    } catch (e: IOException) {
                        it.onError(e)
                    } finally {
                        it.onComplete()
                    }
                } else {
                    it.onError(NullPointerException("Obs result upload url is Empty or null."))
                }
            } else {
                it.onError(NullPointerException("Obs result upload url is Empty or null."))
            }
        }
    }

    /***
     * 证件识别校验
     */
    fun checkIdCard(filePath: String, pickerType: String) {
        view.beginChecking()
        idCardValid = false
        // zip subscribes to the upload and to idCardCheck at the same time and combines their
        // results once both have emitted. Only the check response decides the outcome: data of
        // null or false yields false.
        compositeDisposable.add(
            Observable.zip(
                uploadPicture(filePath, pickerType),
                ExamApi.getInstance().idCardCheck(cheatingId),
                BiFunction<String, CommonResponse<Boolean>, Boolean>{t1, t2 ->
                    return@BiFunction t2.data == true
                })
                .compose(RxTools.ioToMain())
                .subscribe(
                    { success: Boolean ->
                        Log.i(tag, "[method:checkIdCard] success: $success")
                        // The view is told the outcome before idCardValid is updated.
                        view.onCheckFinished(success)
                        idCardValid = success
                    },
                    { error: Throwable ->
                        Log.i(tag, "[method:checkIdCard] error: $error")
                        idCardValid = false
                        view.onCheckError(error)
                    })
        )
    }

    fun checkHeadValid(filePath: String, pickerType: String) {
        view.beginChecking()
        headValid = false
        compositeDisposable.add(
            Observable.zip(
                uploadPicture(filePath, pickerType),
                ExamApi.getInstance().isHeadValid(cheatingId, examinationId),
                BiFunction<String, CommonResponse<Boolean?>, Boolean> { t1, t2 ->
                    return@BiFunction t2.data == true
                }
            )
                .compose(RxTools.ioToMain())
                .subscribe(
                    { success: Boolean ->
                        Log.i(tag, "[method:checkHeadValid] success: $success")
                        // A successful zip does not set headValid, whatever its value;
                        // identityVerify always follows and decides the final result.
                        identityVerify()
                    },
                    { error: Throwable ->
                        Log.i(tag, "[method:checkHeadValid] error: $error")
                        view.onCheckError(error)
                        headValid = false
                    })

        )
    }

    private fun identityVerify(){
        // No ioToMain is applied here, so these callbacks run on whatever scheduler the API
        // observable delivers on.
        compositeDisposable.add(
            ExamApi.getInstance().identityVerify(cheatingId, examinationId)
                .subscribe(
                    { success: CommonResponse<Boolean?> ->
                        Log.i(tag, "[method:identityVerify] success: $success")
                        // A response with data of null counts as false, for example, and the view
                        // receives that same false.
                        headValid = success.data == true
                        view.onCheckFinished(success.data == true)
                    },
                    { error: Throwable ->
                        Log.i(tag, "[method:identityVerify] error: $error")
                        view.onCheckError(error)
                        headValid = false
                    }
                )
        )
    }

    /**
     * Clears only the check results; the ENABLE/DISABLE flags in cheatingConfig are left as they
     * were.
     */
    fun resetValidState() {
        idCardValid = false
        headValid = false
    }

    fun idCardValidFinished(valid: Boolean) {
        // Records the outcome in the config separately from idCardValid.
        cheatingConfig.isUploadIdCard = if (valid) ENABLE else DISABLE
    }

    fun headValidFinished(valid: Boolean) {
        cheatingConfig.isIdentifyCheck = if (valid) ENABLE else DISABLE
    }

    /**
     * Reads the config flag set by idCardValidFinished, not idCardValid.
     */
    fun idCardValidSuccess(): Boolean {
        return cheatingConfig.isUploadIdCard == ENABLE
    }

}
