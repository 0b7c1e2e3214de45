/*
 * One child of a TinderItem: a numeric id with its Pixel.
 */
package ru.pelraro.channel.features.tinder.datalayer.objects

import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.Pixel

data class TinderChild(val id: Long, val pixel: Pixel) : AbstractObject()
