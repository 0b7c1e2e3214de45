/*
 * Maps a dialog's own view properties onto ProgramItemViews: implementors supply six properties,
 * the overrides forward ProgramItemViews' properties to them, and showProgram passes the programme
 * and listener on to bind.
 */
package ru.pelraro.channel.presentationlayer.dialogs

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.pelraro.channel.objects.EfirChannel
import ru.pelraro.channel.presentationlayer.adapters.ProgramTimeAdapter
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter

/**
 * The programme card as the two programme dialogs name its views; ProgramItemViews binds it.
 */
interface AbstractProgramDialogInterface : ProgramItemViews {
    val image: ImageView
    val age: TextView
    val kinoUrl: TextView
    val recycler: RecyclerView
    val imageSetter: ImageSetter
    val adapterProgramNotifications: ProgramTimeAdapter

    /**
     * These getters read the abstract property on each access, so bind sees whatever the
     * implementor returns at that moment.
     */
    override val posterView: ImageView get() = image
    override val ageBadge: TextView get() = age
    override val linkButton: TextView get() = kinoUrl
    override val recyclerView: RecyclerView get() = recycler
    override val imageLoader: ImageSetter get() = imageSetter
    override val programAdapter: ProgramTimeAdapter get() = adapterProgramNotifications

    fun showProgram(program: EfirChannel.Program, listener: IListener) = bind(program, listener)

    interface IListener : ProgramItemViews.ProgramListener
}
