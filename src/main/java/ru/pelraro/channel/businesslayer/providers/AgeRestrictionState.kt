/*
 * Holds the age-restriction switch as observable Boolean state saved in PreferencesStorage, and
 * uses it to flag adult playlist items. On construction the saved flag is loaded (true if it was
 * never saved) and applied through setEnabled.
 */
package ru.pelraro.channel.businesslayer.providers

import ru.pelraro.channel.businesslayer.managers.analytics.ITracker
import ru.pelraro.channel.datalayer.preferences.PreferencesStorage
import ru.pelraro.channel.misc.states.ObservableState
import ru.pelraro.channel.objects.video.PlaylistItem

class AgeRestrictionState(
    private val storage: PreferencesStorage,
    private val tracker: ITracker
) : ObservableState<Boolean>(false) {
    init {
        setEnabled(loadEnabled())
    }

    fun setEnabled(enabled: Boolean) {
        storage.putBoolean(ENABLED_KEY, enabled)
        super.setState(enabled)
    }

    protected fun loadEnabled(): Boolean = storage.getBoolean(ENABLED_KEY, true)

    fun isAdultContent(item: PlaylistItem?): Boolean {
        if (item == null) {
            return false
        }

        val restrictionState = isState(true)
        return try {
            // Only the digits of the rating are kept, so "18+" parses to 18 and counts as adult. A
            // rating with no digits throws; the tracker is then told and false is returned. When
            // the restriction is off, && skips both the parsing and the tracking.
            restrictionState && item.content.ageRestrict.filter(Char::isDigit).toInt() >= 18
        } catch (nfe: NumberFormatException) {
            tracker.onVideoSkipped(item)
            false
        }
    }

    companion object {
        private val ENABLED_KEY = "AGE_RESTRICTION_ENABLED"
    }
}
