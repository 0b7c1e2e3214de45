/*
 * Holds the chosen video quality and the list of qualities on offer.
 */
package ru.pelraro.channel.objects.video

import ru.pelraro.channel.objects.AbstractObject

class VideoPreferences : AbstractObject() {
    var currentQuality: VideoQuality? = null
    val videoQualityList: ArrayList<VideoQuality> = ArrayList()
}
