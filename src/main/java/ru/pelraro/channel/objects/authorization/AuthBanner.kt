/*
 * An AbstractObject subtype that adds no members of its own.
 */
package ru.pelraro.channel.objects.authorization

import ru.pelraro.channel.objects.AbstractObject

class AuthBanner : AbstractObject()
