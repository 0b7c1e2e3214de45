/*
 * Collapsed group of video rows for one category. items starts empty and can be changed after
 * construction.
 */
package ru.pelraro.channel.features.schedule.objects

import ru.pelraro.channel.objects.Category

class ScheduleMore(category: Category) : BaseScheduleItem(category) {

    val items = mutableListOf<ScheduleVideoItem>()
}
