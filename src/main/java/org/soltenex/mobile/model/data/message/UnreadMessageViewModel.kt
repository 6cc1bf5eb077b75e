package org.soltenex.mobile.model.data.message

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The unread message count, shared by the fragments of one activity: the home page sets it, the
 * mine page shows it.
 */
class UnreadMessageViewModel : ViewModel() {

    private val number = MutableLiveData<Int>()

    val unReadNumber: LiveData<Int>
        get() = number

    fun setUnReadNumber(unReadNumber: Int) {
        number.value = unReadNumber
    }
}
