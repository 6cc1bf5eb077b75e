/*
 * Models one downloadable course resource (a video, PDF or audio item) as a mutable bean that can
 * be passed between Android components as a Parcel. The presenter fills it from course blocks, and
 * the secondary constructor rebuilds it from a Parcel written by writeToParcel.
 */
package com.ralmeren.mcourse.views.downloadmanager.model

import android.os.Parcel
import android.os.Parcelable

class DownloadEntity() : Parcelable {
    var courseId: String? = null //课程ID
    var resourceId: String? = null //课件ID
    var resourceName: String? = null //课件名字
    var resourceType // pdf / video / audio
            : String? = null
    var downloadUrl //下载Url
            : String? = null
    var downloadId //下载ID
            : String? = null
    var isAddToDownload //课程是否添加到下载列表
            = false
    var isComplete // 是否下载完成
            = false
    var resourceTime // 若为音频，则需缓存时间
            : String? = null
    var courseCover //课程封面
            : String? = null
    var mobileRank //在课程中的位置，移动排位
            = 0
    var blockKey: String? = null  //课件的blockKey
    var parentId: String? = null  // 课件父组件ID

    /**
     * Rebuilds an entity from a Parcel. The reads must follow the exact field order and types used
     * in writeToParcel, so any field added, removed or moved must change both methods together.
     */
    constructor(parcel: Parcel) : this() {
        courseId = parcel.readString()
        resourceId = parcel.readString()
        resourceName = parcel.readString()
        resourceType = parcel.readString()
        downloadUrl = parcel.readString()
        downloadId = parcel.readString()
        // Booleans travel as one byte each, and any nonzero byte reads back as true.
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
        parcel.writeByte(if (isAddToDownload) 1.toByte() else 0.toByte())
        parcel.writeByte(if (isComplete) 1.toByte() else 0.toByte())
        parcel.writeString(resourceTime)
        parcel.writeString(courseCover)
        parcel.writeInt(mobileRank)
        parcel.writeString(blockKey)
        parcel.writeString(parentId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The CREATOR companion is the static Parcelable factory that Android looks up when it
     * unparcels a DownloadEntity.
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
