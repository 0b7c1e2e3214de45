/*
 * Fills a set of program views, supplied by whatever implements the interface, from one
 * EfirChannel.Program. Each view is shown or hidden by whether its data is present, and images go
 * through the shared ImageSetter. The link button forwards the program's kinoUrl to a
 * ProgramListener, and the recycler gets a horizontal list of the program's feature dates through
 * the shared ProgramTimeAdapter.
 */
package ru.pelraro.channel.presentationlayer.dialogs

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.pelraro.channel.objects.EfirChannel
import ru.pelraro.channel.objects.EfirDate
import ru.pelraro.channel.presentationlayer.adapters.ProgramTimeAdapter
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils
import ru.pelraro.channel.presentationlayer.widgets.extensions.linearLayoutManager

interface ProgramItemViews {
    val imageLoader: ImageSetter
    val programAdapter: ProgramTimeAdapter

    val recyclerView: RecyclerView
    val description: TextView
    val icon: ImageView
    val name: TextView
    val ageBadge: TextView
    val posterView: ImageView
    val linkButton: TextView
    val channelName: TextView

    companion object

    interface ProgramListener {
        fun onProgramSelected(date: EfirDate, program: EfirChannel.Program)
        fun onLinkClicked(link: String)
    }

    fun bind(program: EfirChannel.Program, listener: ProgramListener) {
        val posterUrl = program.previewUrl
        val hasPoster = posterUrl.length > 0
        ViewUtils.setVisible(posterView, hasPoster)
        imageLoader.loadImage(program.previewUrl, posterView)
        // A null channel hides both the icon and the channel name, since each check then compares
        // null with true.
        ViewUtils.setVisible(icon, program.channel?.posterUrl?.isNotEmpty() == true)
        imageLoader.loadImage(program.channel?.posterUrl, icon)
        ViewUtils.setVisible(channelName, program.channel?.name?.isNotEmpty() == true)
        channelName.text = program.channel?.name

        // Visibility and content are set independently: with ageRestrict 0 the badge is hidden,
        // but its text still becomes "0+".
        ViewUtils.setVisible(ageBadge, program.ageRestrict != 0)
        ageBadge.text = "${program.ageRestrict}+"
        ViewUtils.setVisible(name, program.name.isNotEmpty())
        name.text = program.name
        ViewUtils.setVisible(description, program.description.isNotEmpty())
        description.text = program.description

        ViewUtils.setVisible(linkButton, program.kinoUrl.isNotEmpty())
        linkButton.setOnClickListener {
            listener.onLinkClicked(program.kinoUrl)
        }

        // The layout manager and adapter are reassigned on every bind, and submitList replaces any
        // dates left from a previous program.
        recyclerView.let {
            it.layoutManager = linearLayoutManager(it.context, RecyclerView.HORIZONTAL)
            it.adapter = programAdapter
            programAdapter.submitList(program.getFeatureDates())
        }
    }
}
