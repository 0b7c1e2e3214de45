/*
 * Fixes the plural array used for seekbar subtitles to PincodeResources.ages and leaves applyStep
 * to subclasses.
 */
package ru.pelraro.channel.presentationlayer.widgets.seekbar

import ru.pelraro.channel.features.pincode.PincodeResources

abstract class ArrayResourceSeekBarBinding(
        parent: ChannelSeekBarWidget,
        minValue: Int,
        maxValue: Int

) : SeekBarValueBinding(parent, PincodeResources.ages, minValue, maxValue)
