/*
 * Shows a single TV program in a bottom sheet that opens fully expanded. onViewCreated reads the
 * program from the fragment arguments into the program field, finds a listener and passes both to
 * showProgram. The listener is the first child fragment of the parent fragment that implements
 * AbstractProgramDialogInterface.IListener, or else the parent's activity. Clicks on time rows in
 * the ProgramTimeAdapter come back through DateClickListener, which repeats that lookup and
 * reports the chosen date together with the stored program.
 */
package ru.pelraro.channel.presentationlayer.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.EfirChannel
import ru.pelraro.channel.objects.EfirDate
import ru.pelraro.channel.presentationlayer.adapters.ProgramTimeAdapter
import ru.pelraro.channel.presentationlayer.fragments.fragmentLazy
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter

class ProgramInfoDialogBottom : BaseBottomDialog(), AbstractProgramDialogInterface {

    override val image: ImageView by fragmentLazy { findView(this, R.id.image) as ImageView }
    override val icon: ImageView by fragmentLazy { findView(this, R.id.icon) as ImageView }
    override val channelName: TextView by fragmentLazy { findView(this, R.id.channel_name) as TextView }
    private val cityAndYear: TextView by fragmentLazy { findView(this, R.id.city_and_year) as TextView }
    override val age: TextView by fragmentLazy { findView(this, R.id.age) as TextView }
    override val name: TextView by fragmentLazy { findView(this, R.id.title) as TextView }
    override val description: TextView by fragmentLazy { findView(this, R.id.description) as TextView }
    override val kinoUrl: TextView by fragmentLazy { findView(this, R.id.kino_url) as TextView }
    override val recycler: RecyclerView by fragmentLazy { findView(this, R.id.recycler) as RecyclerView }
    /**
     * Null until onViewCreated fills it from the arguments; DateClickListener reads it with !!, so
     * a click can only be handled after that has run.
     */
    var program: EfirChannel.Program? = null

    override val imageSetter: ImageSetter by fragmentLazy { ImageSetter.from(context!!) }

    /**
     * Each time row click in this adapter lands in DateClickListener.onProgramTimeClick.
     */
    override val adapterProgramNotifications: ProgramTimeAdapter by fragmentLazy {
        ProgramTimeAdapter(getLayoutInflater(), DateClickListener())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (dialog as BottomSheetDialog).behavior.apply {
            setState(BottomSheetBehavior.STATE_EXPANDED)
            skipCollapsed = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflateLayout(this, inflater, container,R.layout.layout_tv_program)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialog must be created with a serializable EfirChannel.Program under this key; a
        // missing key makes the cast throw.
        program = requireArguments().getSerializable("arguments.program.info") as EfirChannel.Program
        val program = program!!
        // The dialog has to be shown through a fragment's child fragment manager, since a null
        // parent throws here.
        val parentFragment = parentFragment!!

        // The listener is the first child fragment of the parent implementing IListener, otherwise the activity
        val listener = (parentFragment.childFragmentManager.fragments.firstOrNull { it is AbstractProgramDialogInterface.IListener }
                ?: parentFragment.activity) as AbstractProgramDialogInterface.IListener
        showProgram(program, listener)
    }

    inner class DateClickListener : ProgramTimeAdapter.ProgramTimeListener {
        override fun onProgramTimeClick(date: EfirDate) {
            val parentFragment = parentFragment!!
            // The listener is looked up again on each click rather than kept from onViewCreated,
            // using the same child-then-activity order.
            val listener =
                (parentFragment.childFragmentManager.fragments.firstOrNull { it is AbstractProgramDialogInterface.IListener }
                    ?: parentFragment.activity) as AbstractProgramDialogInterface.IListener
            listener.onProgramSelected(date, program!!)

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
