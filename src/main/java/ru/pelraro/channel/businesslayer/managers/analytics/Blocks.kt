/*
 * Names blocks, each paired with a fixed snake_case tag in collectTag that can differ from the
 * constant's name, as search does.
 */
package ru.pelraro.channel.businesslayer.managers.analytics

enum class Blocks(val collectTag: String) {
    search("search_result"),
    suggest("search_suggest"),
    history("history"),
    discommends("discommends"),
    favorites("favorites"),
    nextOnChannel("next_on_channel"),
    weWillShowYou("we_will_show_you"),
    seasons("seasons_list"),
    episodes("episodes_list"),
    selection("selection"),
}
