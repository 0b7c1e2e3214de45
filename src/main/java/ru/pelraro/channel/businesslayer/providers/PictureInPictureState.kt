/*
 * Saves the picture-in-picture switch, which defaults to true, and exposes it as observable
 * Boolean state whose reported value also depends on the Android version.
 */
package ru.pelraro.channel.businesslayer.providers

import android.os.Build
import ru.pelraro.channel.datalayer.preferences.PreferencesStorage
import ru.pelraro.channel.misc.states.ObservableState

class PictureInPictureState(private val storage: PreferencesStorage) :
    ObservableState<Boolean>(true) {
    init {
        setEnabled(loadEnabled())
    }

    protected fun loadEnabled(): Boolean =
        storage.getBoolean(PIP_ENABLED_KEY, true)

    fun setEnabled(enabled: Boolean) {
        storage.putBoolean(PIP_ENABLED_KEY, enabled)
        super.setState(enabled)
    }

    /**
     * A saved true still reads as false below API 26 (Android O).
     */
    override fun state(): Boolean = super.state() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O


    companion object {
        private val PIP_ENABLED_KEY = "PICTURE_IN_PICTURE_ENABLED"
    }

}
