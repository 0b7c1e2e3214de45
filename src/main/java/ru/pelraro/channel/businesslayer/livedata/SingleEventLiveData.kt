package ru.pelraro.channel.businesslayer.livedata

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean
import ru.pelraro.channel.logger.RemoteLogHolder

/**
 * A lifecycle-aware observable that sends only new updates after subscription.
 *
 *
 * A value is delivered only once after each explicit call to setValue(), so a new subscription
 * does not receive a value that was already delivered.
 *
 *
 * Note that only one observer is going to be notified of changes.
 */
class SingleEventLiveData<T> : MutableLiveData<T>() {

    companion object {
        private val TAG = "SingleEventLiveData"
    }

    /**
     * setValue sets this, and the first wrapped observer to deliver clears it, so other observers
     * miss that value.
     */
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Only warns; the extra observer still registers and competes for the same flag.
        if (hasActiveObservers()) {
            RemoteLogHolder.warn(TAG,
                    "Multiple observers registered but only one will be notified of changes.")
        }

        // Deliver a value only if it has not been delivered yet
        super.observe(owner, Observer<T> { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    @MainThread
    override fun setValue(value: T?) {
        // Set before super.setValue so the synchronous dispatch sees it; postValue also ends up
        // here.
        pending.set(true)
        super.setValue(value)
    }

    /**
     * Sets the value to null and delivers it to the observer.
     */
    @MainThread
    fun clear() {
        // This goes through setValue, so null is delivered as an event too.
        value = null
    }
}
