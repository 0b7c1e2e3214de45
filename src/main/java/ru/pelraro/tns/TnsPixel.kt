/*
 * A Gson model of one tracking pixel. Only html is readable outside, and it holds the URL that
 * TnsSdk requests.
 */
package ru.pelraro.tns

import com.google.gson.annotations.SerializedName
import ru.pelraro.channel.objects.AbstractObject

class TnsPixel : AbstractObject() {

    @SerializedName("slot")
    private var slot: String = ""

    @SerializedName("banner")
    private var banner: String = ""

    @SerializedName("html")
    var html: String = ""
        private set
}
