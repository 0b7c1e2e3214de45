/*
 * Image URLs in order, one per grid image, indexed by createFrame.
 */
package ru.pelraro.channel.objects.video

import com.google.gson.annotations.SerializedName
import ru.pelraro.channel.objects.AbstractObject

class ThumbnailLink : AbstractObject() {
    @SerializedName("jpeg")
    var jpeg: List<String> = emptyList()
}
