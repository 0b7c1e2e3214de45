/*
 * Holder for a StubWidget row. Binding switches the widget between its pending and message states
 * by the stub's isPending flag. A tap on the widget's image goes to the optional listener along
 * with the bound stub.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.View
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.presentationlayer.widgets.StubWidget

open class StubViewHolder( view : View, private val listener : StubHolder.StubClickListener? )
    : ItemViewHolder<Stub>( view ), View.OnClickListener
{
    // The cast requires the inflated view to be a StubWidget.
    private val widget: StubWidget = view as StubWidget

    init
    {
        widget.image?.setOnClickListener( this )
    }

    override fun bind(data: Any?)
    {
        super.bind(data)

        getItem()?.let {
            val state = it.isPending
            if ( state )
            {
                widget.showPending()
            }
            else if ( !state )
            {
                widget.showMessage()
            }
        }
    }

    override fun onClick( v: View )
    {
        listener?.let { it.onStubClick(itemView, getItem()!!) }
    }
}
