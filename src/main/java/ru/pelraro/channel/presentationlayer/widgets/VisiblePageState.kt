/*
 * Mutable record of one visible page: its index, its view, its horizontal centre, and its distance
 * to the settled position.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.view.View
import androidx.annotation.Px

data class VisiblePageState(
    var index: Int,
    var view: View,
    @Px var viewCenterX: Int,
    @Px var distanceToSettledPixels: Int,
    var distanceToSettled: Float
)
