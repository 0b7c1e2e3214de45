/*
 * Chooses a thumbnail set that suits the screen and maps a playback position to one cell of its
 * grid images.
 */
package ru.pelraro.channel.objects.video

fun List<Thumbnail>?.selectThumbnail(screenWidth: Int): Thumbnail? {
    if (this.isNullOrEmpty()) return null
    // A 1000 px screen needs thumbWidth of at least 700; if no set qualifies, the last one is
    // used.
    val minWidth = screenWidth * 0.7
    return firstOrNull { it.thumbWidth >= minWidth } ?: last()
}

fun Thumbnail?.createFrame(position: Long): Thumbnail.Frame? {
    val thumb = this ?: return null
    val link = thumb.links ?: return null
    val table = link.jpeg ?: return null
    if (table.isEmpty())
        return null

    val perTable = thumb.rows * thumb.columns
    // With secondPerFrame 10 and a 5x5 grid, position 300 is frame 30, image 1, cell 5, giving row
    // 1, column 0.
    val pictureIndex = (position / thumb.secondPerFrame) / perTable

    // A position beyond the last image gives null rather than an index error.
    val url = table.getOrNull(pictureIndex.toInt()) ?: return null

    val pictureInTable = ((position / thumb.secondPerFrame) % perTable).toInt()
    val top = (pictureInTable / thumb.columns) * thumb.thumbHeight
    val left = (pictureInTable % thumb.columns) * thumb.thumbWidth

    return Thumbnail.Frame(url, top, left, thumb.thumbWidth, thumb.thumbHeight)
}
