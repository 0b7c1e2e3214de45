/*
 * One card: optional title and posters, plus its list of TinderChild entries.
 */
package ru.pelraro.channel.features.tinder.datalayer.objects

import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.Images

data class TinderItem(val title: String?, val posters: Images?, val children: List<TinderChild>) : AbstractObject()
