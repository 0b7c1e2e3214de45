/*
 * Publishes the volume bounds from onVolumeChanged as a min-to-max pair in LiveData, starting at 0
 * to 0 until the first report.
 */
package ru.pelraro.channel.businesslayer.handlers

import android.content.Context
import androidx.lifecycle.MutableLiveData
import kotlin.Pair
import ru.pelraro.channel.businesslayer.helpers.VolumeObserver
import ru.pelraro.channel.businesslayer.livedata.setIfChanged

class RangeHandler(context: Context) : VolumeObserver(context) {
    val rangeLiveData = MutableLiveData<Pair<Int, Int>>().apply { value = 0 to 0 }

    override fun onVolumeChanged(minVolume: Int, maxVolume: Int) {
        rangeLiveData.setIfChanged(minVolume to maxVolume)
    }
}
