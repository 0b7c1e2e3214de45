/*
 * Selector function that maps a Category to its name.
 */
package ru.pelraro.channel.businesslayer.managers

import ru.pelraro.channel.objects.Category

internal object CategoryNameSelector : (Category) -> String {
  override fun invoke(it: Category) = it.name
}
