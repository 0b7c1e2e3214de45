package ru.pelraro.channel.presentationlayer.dialogs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment

fun DialogFragment.inflateLayout(inflater: LayoutInflater, group: ViewGroup?, @LayoutRes layoutId: Int): View =
    try {
        inflater.inflate(layoutId, group, false)
    } catch (t: Throwable) {
        // Retry the inflation once after a failure
        t.printStackTrace()
        // A second failure propagates to the caller. There is no further retry.
        inflater.inflate(layoutId, group, false)
    }


/**
 * Throws if the fragment has no view, before creation or after destruction.
 */
fun <V : View> DialogFragment.requireViewById(@IdRes id: Int): V = view!!.findViewById<V>(id)!!

// Same JVM signature as the extension form, so it takes another JVM name.
@JvmName("inflateLayoutOf")
fun inflateLayout(fragment: DialogFragment, inflater: LayoutInflater, group: ViewGroup?, @LayoutRes layoutId: Int): View =
    fragment.inflateLayout(inflater, group, layoutId)

/**
 * Throws, as requireViewById does, if the fragment has no view.
 */
fun <V : View> DialogFragment.findView(@IdRes id: Int): V = requireViewById(id)

@JvmName("findViewOf")
fun <V : View> findView(fragment: DialogFragment, @IdRes id: Int): V = fragment.requireViewById(id)
