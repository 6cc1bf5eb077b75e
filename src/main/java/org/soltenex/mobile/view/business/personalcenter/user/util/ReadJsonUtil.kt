/*
 * Loads profile form option lists from JSON raw resources and parses them with Gson. Each reader
 * resolves the resource id by name through FileUtils.getRawFile and decodes a typed list. The form
 * and country code readers block the caller, while the time zone reader waits until its Observable
 * is subscribed.
 */
package org.soltenex.mobile.view.business.personalcenter.user.util

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.huawei.common.utils.rxjava.RxTools
import com.ralmeren.utils.tools.FileUtils
import io.reactivex.Observable
import java.io.IOException
import java.io.InputStreamReader
import org.soltenex.mobile.model.data.others.TimeZoneBean
import org.soltenex.mobile.model.data.user.FormOption

class ReadJsonUtil {
    companion object {

        @Throws(IOException::class)
        fun getFormOptions(fieldType: String, context: Context): List<FormOption> {
            // Only three field keys have backing files; for example, FIELD_GENDER reads the raw
            // file named gender.
            when (fieldType) {
                FieldType.FIELD_COUNTRY -> return readFormJson("countries", context)
                FieldType.FIELD_GENDER -> return readFormJson("gender", context)
                FieldType.FIELD_EDUCATION -> return readFormJson("education", context)
            }
            // Any other key, such as FIELD_NICKNAME or FIELD_BIO, yields an empty list without
            // touching resources.
            return listOf()
        }

        @Throws(IOException::class)
        fun getCountryCodeList(context: Context): List<String> {
            // use closes the stream even when parsing throws.
            context.resources.openRawResource(FileUtils.getRawFile(context, "contry_code")).use { inputStream ->
                val gson = Gson()
                return gson.fromJson(InputStreamReader(inputStream), object : TypeToken<List<String>>() {}.type)
            }
        }

        fun getTimeZoneList(context: Context): Observable<List<TimeZoneBean>>{
            // Reading and parsing happen inside create, so they run once per subscription, and an
            // exception thrown there reaches the subscriber as onError.
            return Observable.create<List<TimeZoneBean>> { emitter ->
                context.resources.openRawResource(FileUtils.getRawFile(context, "time_zone")).use { inputStream ->
                    val gson = Gson()
                    val timeZoneBeans: List<TimeZoneBean> = gson.fromJson(InputStreamReader(inputStream), object : TypeToken<List<TimeZoneBean>>() {}.type)
                    emitter.onNext(timeZoneBeans)
                }
            }.compose(RxTools.ioToMain())
        }

        @Throws(IOException::class)
        private fun readFormJson(fileId: String, context: Context): List<FormOption> {
            // The anonymous TypeToken subclass keeps the List<FormOption> element type, which a
            // plain class literal would lose to erasure.
            context.resources.openRawResource(FileUtils.getRawFile(context, fileId)).use { inputStream ->
                val gson = Gson()
                return gson.fromJson(InputStreamReader(inputStream), object : TypeToken<List<FormOption>>() {}.type)
            }
        }
    }
}
