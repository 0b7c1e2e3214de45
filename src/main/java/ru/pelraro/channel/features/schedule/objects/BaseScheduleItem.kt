/*
 * Base for schedule list entries tied to a Category. category is open, so subclasses may override
 * it.
 */
package ru.pelraro.channel.features.schedule.objects

import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.Category

open class BaseScheduleItem(open val category: Category) : AbstractObject()
