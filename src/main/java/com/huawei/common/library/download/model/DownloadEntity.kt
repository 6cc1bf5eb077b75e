/*
 * Holds one downloadable course resource and lets Android pass it between components as a
 * Parcelable. The Parcel constructor reads fields in exactly the order writeToParcel writes them,
 * so adding or moving a field means changing both in step.
 */
package com.huawei.common.library.download.model

import android.os.Parcel
import android.os.Parcelable

class DownloadEntity() : Parcelable {
    var courseId: String? = null

    var resourceId: String? = null

    var resourceName: String? = null

    var resourceType: String? = null

    var downloadUrl: String? = null

    var downloadId: String? = null

    var isAddToDownload: Boolean = false

    var isComplete: Boolean = false

    var resourceTime: String? = null

    var courseCover: String? = null

    /**
     * getResourceList fills this with the block's position in its source list; it is 0 by default.
     */
    var mobileRank: Int = 0

    var blockKey: String? = null

    var parentId: String? = null

    constructor(parcel: Parcel) : this() {
        courseId = parcel.readString()
        resourceId = parcel.readString()
        resourceName = parcel.readString()
        resourceType = parcel.readString()
        downloadUrl = parcel.readString()
        downloadId = parcel.readString()
        // Booleans travel as one byte, 1 for true and 0 for false; any non-zero byte reads back as
        // true.
        isAddToDownload = parcel.readByte() != 0.toByte()
        isComplete = parcel.readByte() != 0.toByte()
        resourceTime = parcel.readString()
        courseCover = parcel.readString()
        mobileRank = parcel.readInt()
        blockKey = parcel.readString()
        parentId = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(courseId)
        parcel.writeString(resourceId)
        parcel.writeString(resourceName)
        parcel.writeString(resourceType)
        parcel.writeString(downloadUrl)
        parcel.writeString(downloadId)
        parcel.writeByte(if (isAddToDownload) 1 else 0)
        parcel.writeByte(if (isComplete) 1 else 0)
        parcel.writeString(resourceTime)
        parcel.writeString(courseCover)
        parcel.writeInt(mobileRank)
        parcel.writeString(blockKey)
        parcel.writeString(parentId)
    }

    /**
     * Returning 0 means no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android looks up that field to rebuild instances; newArray returns
     * slots that are all null.
     */
    companion object CREATOR : Parcelable.Creator<DownloadEntity> {
        override fun createFromParcel(parcel: Parcel): DownloadEntity {
            return DownloadEntity(parcel)
        }

        override fun newArray(size: Int): Array<DownloadEntity?> {
            return arrayOfNulls(size)
        }
    }


}
