/*
 * An empty AbstractObject subclass that declares no fields of its own.
 */
package ru.pelraro.channel.features.tinder.datalayer.objects

import ru.pelraro.channel.objects.AbstractObject

class TinderBanner : AbstractObject() {

}
