/*
 * Shows one broadcast program's details in a dialog that uses a bottom-sheet theme and is sized to
 * 86% of the screen width. The program arrives as a serializable argument under ARGUMENTS_PROGRAM
 * and is stored in a mutable field in onViewCreated. It is then handed to showProgram along with a
 * listener taken from the parent fragment's children or from its activity. DateClickHandler later
 * reads that same field, so date clicks depend on onViewCreated having run first.
 */
package ru.pelraro.channel.presentationlayer.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.EfirChannel
import ru.pelraro.channel.objects.EfirDate
import ru.pelraro.channel.presentationlayer.adapters.ProgramTimeAdapter
import ru.pelraro.channel.presentationlayer.fragments.lazyView
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter

class ProgramInfoDialog : BaseDialog(), AbstractProgramDialogInterface {
    override val image: ImageView by lazyView { findView(R.id.image) }
    override val icon: ImageView by lazyView { findView(R.id.icon) }
    override val channelName: TextView by lazyView { findView(R.id.channel_name) }
    private val cityAndYear: TextView by lazyView { findView(R.id.city_and_year) }
    override val age: TextView by lazyView { findView(R.id.age) }
    override val name: TextView by lazyView { findView(R.id.title) }
    override val description: TextView by lazyView { findView(R.id.description) }
    override val kinoUrl: TextView by lazyView { findView(R.id.kino_url) }
    override val recycler: RecyclerView by lazyView { findView(R.id.recycler) }
    /**
     * The context!! assertion throws if this is first read while the dialog is detached.
     */
    override val imageSetter: ImageSetter by lazyView { ImageSetter.from(context!!) }

    /**
     * Taps on program times in the list go to DateClickHandler, which forwards them to the
     * listener.
     */
    override val adapterProgramNotifications: ProgramTimeAdapter by lazyView {
        ProgramTimeAdapter(
            layoutInflater,
            DateClickHandler()
        )
    }

    private var program: EfirChannel.Program? = null

    fun getProgram(): EfirChannel.Program? = program

    fun setProgram(program: EfirChannel.Program?) {
        this.program = program
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle takes effect only when called before the dialog is built, which is why it sits
        // in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.Theme_BottomSheetDialog_Light)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflateLayout(inflater, container, R.layout.layout_tv_program)
    }

    override fun onResume() {
        super.onResume()
        // The window is null when no dialog exists, and the resize is then skipped.
        val window = dialog?.window
        if (window != null) {
            // On a 1080-pixel-wide display, 1080 * 0.86 = 928.8, which truncates to 928. Doing
            // this in onResume reapplies it each time the dialog resumes.
            window.setLayout((resources.displayMetrics.widthPixels * .86).toInt(), WRAP_CONTENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or null argument makes this cast throw, since the target type is non-null.
        setProgram(requireArguments().getSerializable(ARGUMENTS_PROGRAM) as EfirChannel.Program)
        val program = getProgram()!!
        // This requires the dialog to be shown through a fragment's child fragment manager.
        val parent = parentFragment!!
        // The listener is the first sibling fragment implementing IListener, else the host activity
        val listener = parent.childFragmentManager.fragments
            .firstOrNull { it is AbstractProgramDialogInterface.IListener } ?: parent.activity
        // The cast throws if neither a sibling fragment nor the activity implements IListener.
        showProgram(program, listener as AbstractProgramDialogInterface.IListener)
    }

    inner class DateClickHandler : ProgramTimeAdapter.ProgramTimeListener {
        override fun onProgramTimeClick(date: EfirDate) {
            val parent = parentFragment!!
            // The listener is looked up again on every click, so it follows the fragments present
            // at that moment.
            val listener = parent.childFragmentManager.fragments
                .firstOrNull { it is AbstractProgramDialogInterface.IListener } ?: parent.activity
            listener as AbstractProgramDialogInterface.IListener
            listener.onProgramSelected(date, program!!)
        }

    }

    companion object {
        const val ARGUMENTS_PROGRAM = "arguments.program.info"
    }
}
