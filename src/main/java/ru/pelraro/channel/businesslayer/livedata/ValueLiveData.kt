/*
 * MutableLiveData whose value constructor assigns through setValue, so it runs main-thread only.
 */
package ru.pelraro.channel.businesslayer.livedata

import androidx.lifecycle.MutableLiveData

open class ValueLiveData<T> : MutableLiveData<T> {
    constructor() {}

    constructor(value: T) {
        this.value = value
    }
}
