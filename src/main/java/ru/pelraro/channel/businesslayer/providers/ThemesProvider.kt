/*
 * Holds the selected theme, kids or main, as observable state that starts at main.
 */
package ru.pelraro.channel.businesslayer.providers

import ru.pelraro.channel.misc.states.ObservableState

class ThemesProvider : ObservableState<ThemesProvider.Themes>(ThemesProvider.Themes.main) {
    companion object Companion

    enum class Themes {
        kids, main,
    }



}
