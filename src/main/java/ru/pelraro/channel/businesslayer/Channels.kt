/*
 * Lists the notification channels, each with a numeric id and a string resource for its title.
 */
package ru.pelraro.channel.businesslayer

import ru.pelraro.channel.R

enum class Channels(val id: Int, val titleResId: Int) {
    BACKGROUND(1001, R.string.app_channel_background_play),
    UPLOAD_IMAGES(1002, R.string.app_channel_upload_images)
}
