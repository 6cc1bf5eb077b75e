package com.ralmeren.mcourse.views.microcourse.viewmodel

import android.support.v4.media.session.MediaSessionCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The audio queue of the micro course, shared by the directory page and the course activity.
 */
class AudioListViewModel : ViewModel() {
    val audioList = MutableLiveData<List<MediaSessionCompat.QueueItem>>()

    fun setAudioList(list: List<MediaSessionCompat.QueueItem>?) {
        // Assigning value must happen on the main thread; background callers need postValue.
        audioList.value = list
    }
}
