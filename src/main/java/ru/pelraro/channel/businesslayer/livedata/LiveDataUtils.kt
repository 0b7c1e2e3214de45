/*
 * Update a MutableLiveData only when the new value differs by equals, returning whether it did.
 */
package ru.pelraro.channel.businesslayer.livedata

import androidx.lifecycle.MutableLiveData

/**
 * Compares against the value already set, not against one still pending from an earlier post.
 */
inline fun <T> MutableLiveData<T>.postIfChanged(value: T): Boolean = if (this.value != value) {
    postValue(value)
    true
} else {
    false
}

inline fun <T> MutableLiveData<T>.setIfChanged(value: T): Boolean = if (this.value != value) {
    setValue(value)
    true
} else {
    false
}
