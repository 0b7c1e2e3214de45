/*
 * Base RecyclerView holder that keeps the last bound item for subclasses. Both bind overloads
 * store it with an unchecked cast, so subclasses call super.bind first and then read getItem or
 * data. The recycle, pause and release hooks do nothing unless a subclass overrides them.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.content.Context
import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

abstract class ItemViewHolder<T>( view: View ) : RecyclerView.ViewHolder( view )
{
    private var item : T? = null

    open fun bind( data : Any? )
    {
        this.item = data as T?
    }

    open fun bind(data: Any?, payloads: List<Any>)
    {
        this.item = data as T?
    }

    // may yield null when the layout has no view with this id
    protected fun<V : View> findViewById(@IdRes id: Int) = itemView.findViewById<V>(id)

    @Suppress("UNCHECKED_CAST")
    protected fun<V : View?> findView(@IdRes id: Int): V = itemView.findViewById<View>(id) as V

    open fun onRecycled()
    {
    }

    open fun onPaused()
    {
    }

    open fun onReleased()
    {
    }

    protected val context: Context
        get() = itemView.context

    protected fun context(): Context = context

    /**
     * The bound item, as getItem gives it.
     */
    protected val data: T?
        get() = item

    fun getItem(): T?
    {
        return item
    }
}
