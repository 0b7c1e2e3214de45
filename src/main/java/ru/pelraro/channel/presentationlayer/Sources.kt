/*
 * Source tags exposed through ValueHolder, whose value is the constant's declared name, for
 * example first_open.
 */
package ru.pelraro.channel.presentationlayer

import ru.pelraro.channel.businesslayer.ValueHolder

enum class Sources : ValueHolder {
    profile,
    favourites,
    first_open,
    auth_banner,
    deeplink;

    override fun value(): String {
        return name
    }
}
