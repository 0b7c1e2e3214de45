/*
 * Four initiators of player actions as plain constants without behaviour.
 */
package ru.pelraro.channel.businesslayer.player

enum class PlayerInitiators {
    player, user, ad, deeplink
}
