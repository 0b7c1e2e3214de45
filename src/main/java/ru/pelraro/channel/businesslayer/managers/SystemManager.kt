/*
 * Gathers device-level UI state behind one manager: the theme, the orientation, the software
 * keyboard flag and a size pair from a RangeHandler. The theme is driven by the account profile
 * through setTheme into ThemesProvider, and getTheme reads it back from that same provider. The
 * RangeHandler is switched on and off by enableRotation and disableRotation, which the view model
 * start and pause hooks call.
 */
package ru.pelraro.channel.businesslayer.managers

import android.content.Context
import androidx.lifecycle.LiveData
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.Orientations
import ru.pelraro.channel.businesslayer.handlers.OrientationHandler
import ru.pelraro.channel.businesslayer.handlers.RangeHandler
import ru.pelraro.channel.businesslayer.handlers.SoftwareKeyboardHandler
import ru.pelraro.channel.businesslayer.providers.ThemesProvider
import ru.pelraro.channel.objects.authorization.Profile

class SystemManager(context: Context, private val mSoftwareKeyboardHandler: SoftwareKeyboardHandler) : BaseManager() {

    protected val mAccountManager: AccountManager by inject()
    protected val themesProvider: ThemesProvider by inject()

    private val orientationHandler = OrientationHandler(context)
    /**
     * This RangeHandler is the one switched by enableRotation and disableRotation, and its
     * rangeLiveData backs screenSize.
     */
    private val rotationLock = RangeHandler(context)

    /**
     * Subscribes during construction, so every profile the account state reports re-applies the
     * theme: a "kid" type maps to the kids theme, any other type to main.
     */
    init {
        mAccountManager.profileState.subscribe {
            setTheme(getThemeForProfile(it))
        }
    }

    protected fun getThemeForProfile(profile: Profile) = when (profile.type) {
        "kid" -> ThemesProvider.Themes.kids
        else -> ThemesProvider.Themes.main
    }

    fun getTheme(): ThemesProvider.Themes = themesProvider.state()

    fun enableRotation() = rotationLock.setEnabled(true)

    fun disableRotation() = rotationLock.setEnabled(false)

    /**
     * These are getters, so each read returns the handler's current LiveData.
     */
    val orientations: LiveData<Orientations> get() = orientationHandler.orientation

    val keyboardState: LiveData<Boolean> get() = mSoftwareKeyboardHandler.keyboardState

    val screenSize: LiveData<Pair<Int, Int>> get() = rotationLock.rangeLiveData

    fun setTheme(theme: ThemesProvider.Themes) {
        themesProvider.setState(theme)
    }

    fun setOrientation(value: Orientations) {
        orientationHandler.setOrientation(value)
    }

    /** The main screen started: the volume range is followed (and the rotation lock with it). */
    fun onViewModelStarted() = enableRotation()

    /** The main screen paused: the volume range is no longer followed. */
    fun onViewModelPaused() = disableRotation()

    companion object {

    }
}
