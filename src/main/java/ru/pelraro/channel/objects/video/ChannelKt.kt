/*
 * Null-tolerant helpers: one joins a channel's tag ids with commas, the other pulls the videos out
 * of channel items in order.
 */
@file:JvmName("ChannelKt")

package ru.pelraro.channel.objects.video

fun Channel?.flatTags(): String? {
    return this?.tags?.joinToString(",") { channelTag -> channelTag.id.toString() }
}

fun List<Channel.Item>?.toPlaylistItems(): List<PlaylistItem>? {
    return this?.map { channelItem -> channelItem.video }
}
