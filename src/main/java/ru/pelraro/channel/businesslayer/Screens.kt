/*
 * Lists the app screens; each one reports its own constant name as its value through ValueSource.
 */
package ru.pelraro.channel.businesslayer

enum class Screens : ValueSource {
    splash,
    home,
    account,
    search,
    favorite,
    notification,
    onboarding,
    player,
    internetexplorer,
    channel,
    category,
    serial,
    supportservice,
    efir,
    tinder;

    override fun value(): String {
        return name
    }
}
