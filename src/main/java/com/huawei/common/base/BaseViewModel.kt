/*
 * Holds one value of type T in a lazily created MutableLiveData. setModel writes it with setValue,
 * so it must run on the main thread; getModel and model both expose it read-only.
 */
package com.huawei.common.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

open class BaseViewModel<T> : ViewModel() {

    protected val mutableModel: MutableLiveData<T> by lazy { MutableLiveData<T>() }

    fun setModel(m: T?) {
        mutableModel.value = m
    }

    fun getModel(): LiveData<T> = mutableModel

    /** The same LiveData, read as a property. */
    val model: LiveData<T>
        /**
         * Renaming the getter keeps its JVM signature from clashing with getModel().
         */
        @JvmName("modelData") get() = mutableModel
}
