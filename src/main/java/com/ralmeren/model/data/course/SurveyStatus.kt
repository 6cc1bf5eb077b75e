/*
 * Carries four nullable survey identifiers across Android parcels.
 */
package com.ralmeren.model.data.course

import android.os.Parcel
import android.os.Parcelable

class SurveyStatus : Parcelable {
    var uuid: String? = null
    var item_key: String? = null
    var item_type: String? = null
    var aggregation_key: String? = null

    /**
     * Fields are read in the same order writeToParcel writes them; changing one order without the
     * other shifts values into the wrong fields.
     */
    constructor(parcel: Parcel) {
        uuid = parcel.readString()
        item_key = parcel.readString()
        item_type = parcel.readString()
        aggregation_key = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel?.writeString(uuid)
        parcel?.writeString(item_key)
        parcel?.writeString(item_type)
        parcel?.writeString(aggregation_key)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through the static CREATOR field, which the companion's name
     * supplies; newArray returns an array of nulls for the framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<SurveyStatus> {
        override fun createFromParcel(parcel: Parcel): SurveyStatus {
            return SurveyStatus(parcel)
        }

        override fun newArray(size: Int): Array<SurveyStatus?> {
            return arrayOfNulls(size)
        }
    }
}
