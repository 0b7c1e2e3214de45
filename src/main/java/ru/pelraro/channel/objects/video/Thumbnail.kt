/*
 * Describes preview images laid out as grids. Each URL in links is one image holding rows by
 * columns cells, each thumbWidth by thumbHeight pixels and covering secondPerFrame units of
 * position; createFrame in Thumbnails uses these fields to locate a cell.
 */
package ru.pelraro.channel.objects.video

import com.google.gson.annotations.SerializedName
import ru.pelraro.channel.objects.AbstractObject

class Thumbnail : AbstractObject() {
    @SerializedName("columns")
    var columns: Int = 0

    @SerializedName("height")
    private var height: Int = 0

    @SerializedName("links")
    var links: ThumbnailLink? = null

    @SerializedName("rows")
    var rows: Int = 0

    @SerializedName("second_per_frame")
    var secondPerFrame: Int = 0

    @SerializedName("thumb_height")
    var thumbHeight: Int = 0

    @SerializedName("thumb_width")
    var thumbWidth: Int = 0

    @SerializedName("total")
    private var total: Int = 0

    @SerializedName("width")
    private var width: Int = 0

    /**
     * Pixel offset and size of a single cell inside the image at url.
     */
    data class Frame(val url: String, val top: Int, val left: Int, val width: Int, val height: Int)
}
