/*
 * Shows a bottom sheet where a kid profile is set up with an age seek bar and two switches, one
 * for video search and one for pincode access. onViewCreated reads the age bounds from integer
 * resources, configures the seek bar and binds each switch to a private flag. The positive button
 * dismisses the sheet, builds a Profile from the seek bar progress and both flags, and hands it to
 * an IListener. That listener is a child of the parent fragment or, failing that, the parent's
 * activity. The negative button only dismisses.
 */
package ru.pelraro.channel.presentationlayer.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.switchmaterial.SwitchMaterial
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.authorization.Profile
import ru.pelraro.channel.presentationlayer.fragments.lazyView
import ru.pelraro.channel.presentationlayer.widgets.ControlsWidget
import ru.pelraro.channel.presentationlayer.widgets.inflateSafely
import ru.pelraro.channel.presentationlayer.widgets.seekbar.ArrayResourceSeekBarBinding
import ru.pelraro.channel.presentationlayer.widgets.seekbar.ChannelSeekBarWidget

class ProfileConfigurationDialog : BaseBottomDialog() {

    protected val mAgeLayout by lazyView { findView(R.id.age) as ChannelSeekBarWidget }
    protected val mSearchSwitcher by lazyView { findView(R.id.search_video) as SwitchMaterial }
    protected val mPincodeSwitcher by lazyView { findView(R.id.access_pincode) as SwitchMaterial }
    protected val mDialogControlsWidget by lazyView { findView(R.id.dialog_controls) as ControlsWidget }

    /**
     * Search starts off and pincode starts on. The switches show these defaults, overwrite them on
     * every toggle, and the positive button reads them back through the getters.
     */
    private var searchEnabled: Boolean = false
    protected fun isSearchEnabled(): Boolean {
        return searchEnabled
    }

    private var pincodeEnabled: Boolean = true
    protected fun isPincodeEnabled(): Boolean {
        return pincodeEnabled
    }

    protected infix fun setPincodeEnabled(pincodeEnabled: Boolean) {
        this.pincodeEnabled = pincodeEnabled
    }

    protected infix fun setSearchEnabled(searchEnabled: Boolean) {
        this.searchEnabled = searchEnabled
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // связаь адаптивного поведения с кастомным окном
        behavior.apply {
            // сразу разворачивать окно при появлении
            state = BottomSheetBehavior.STATE_EXPANDED
            // пропускать свёрнутое состояние окна
            skipCollapsed = true
        }

    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflateSafely(R.layout.content_profile_configuration_dialog, parent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All four age values come from integer resources, so the range, step and default are
        // changed there rather than in code.
        val ageRangeMin = resources.getInteger(R.integer.kids_age_min)
        val ageRangeMax = resources.getInteger(R.integer.kids_age_max)
        val ageRangeStep = resources.getInteger(R.integer.kids_age_step)
        val ageRangeDef = resources.getInteger(R.integer.kids_age_default)

        mAgeLayout.apply {
            setTitle(R.string.caption_preferences_age)
            // The seek bar spans max minus min, so progress zero stands for the minimum age.
            configureRange(ageRangeMax - ageRangeMin, ageRangeStep)
            setValueChangeCallback(AgeSeekBarCallback(this, ageRangeMin, ageRangeMax))
            // The starting position is the default age's offset from the minimum divided by the
            // step; for example, a minimum of 3, a default of 7 and a step of 2 give progress 2.
            setCurrentProgress((ageRangeDef - ageRangeMin) / ageRangeStep)
        }

        mSearchSwitcher.apply {
            isChecked = searchEnabled
            setOnCheckedChangeListener { _, isChecked ->
                setSearchEnabled(isChecked)
            }
        }

        mPincodeSwitcher.apply {
            isChecked = pincodeEnabled
            setOnCheckedChangeListener { _, isChecked ->
                setPincodeEnabled(isChecked)
            }
        }

        mDialogControlsWidget.apply {
            // The sheet is dismissed first, and then a parent fragment is required, since the !!
            // throws without one. The listener is the first child fragment of that parent
            // implementing IListener. When none does, the parent's activity is cast to IListener,
            // which throws if the activity does not implement it.
            positive.setOnClickListener {
                dismiss()
                // вызов обратной связи
                parentFragment!!.let { parent ->
                    val callback = parent.childFragmentManager.fragments.firstOrNull { it is IListener }
                            ?.let { it as IListener } ?: parent.activity as IListener

                    // The seek bar counts from the minimum age.
                    val profile = Profile.factory.create(
                            name = "kid",
                            type = Profile.factory.kidProfile.type,
                            id = Profile.factory.kidProfile.id,
                            age = ageRangeMin + mAgeLayout.getCurrentProgress(),
                            searchAvailable = isSearchEnabled(),
                            pincodeAvailable = isPincodeEnabled()
                    ).apply {
                        // The id the factory set from kidProfile is replaced with this fixed value
                        // before the profile is delivered.
                        id = -2L
                    }
                    callback.onProfileConfigured(profile)
                }
            }

            // Cancelling closes the sheet without building a profile or calling any listener.
            negative.setOnClickListener {
                dismiss()
            }
        }
    }

    /**
     * Hands the age widget and the minimum and maximum age to ArrayResourceSeekBarBinding.
     */
    inner class AgeSeekBarCallback(parent: ChannelSeekBarWidget, rangeMin: Int, rangeMax: Int) : ArrayResourceSeekBarBinding(parent, rangeMin, rangeMax) {
        override fun applyStep(step: Int) {
        }
    }

    /**
     * Implemented by a child fragment of the parent or by the host activity, as looked up by the
     * positive button. It is called once for each confirm click with the newly built profile.
     */
    interface IListener {
        /**
         * При отработке этого метода
         * [profile] будет содержать минимально требуемый набор данных, сформированный по исходным данным, которые запрашивал этот диалог.
         */
        fun onProfileConfigured(profile: Profile)
    }

    companion object
}
