/*
 * Pairs a private list of categories with the set selected.
 */
package ru.pelraro.channel.objects

open class CategoryList(private val items: List<Category>, val selected: Set<Category>) : AbstractObject()
