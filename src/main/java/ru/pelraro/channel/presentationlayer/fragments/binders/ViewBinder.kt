/*
 * Gives binders lookups of child views and strings within one root view. findView throws when an
 * id is absent.
 */
package ru.pelraro.channel.presentationlayer.fragments.binders

import android.view.View

abstract class ViewBinder(private val view: View) {
    protected fun <V : View> findView(id: Int): V {
        return view.findViewById(id)!!
    }

    protected fun getString(id: Int): String {
        return view.resources.getString(id)
    }
}
