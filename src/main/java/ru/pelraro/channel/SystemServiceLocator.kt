/*
 * Maps custom service names to objects injected from Koin so AbstractApplication.getSystemService
 * can hand them out. Both image names return the same ImageSetter, and unknown names give null so
 * the platform lookup takes over. Injection is lazy, so Koin must be running before the first
 * matching lookup.
 */
package ru.pelraro.channel

import org.koin.core.KoinComponent
import org.koin.core.inject
import ru.pelraro.channel.presentationlayer.inflaters.CategoryRegistry
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter
import ru.pelraro.channel.presentationlayer.widgets.misc.TimeAdapter

class SystemServiceLocator : KoinComponent {

    val mImageSetter: ImageSetter by inject()
    val mTimeAdapter: TimeAdapter by inject()
    val mCategoryRegistry: CategoryRegistry by inject()

    /**
     * Возвращает зависимость приложения по имени системного сервиса или null
     */
    fun resolveSystemService(name: String): Any? = when (name) {
        "SYSTEM_SERVICE.CATEGORY_REGISTRY" -> mCategoryRegistry
        "SYSTEM_SERVICE.TIME_ADAPTER" -> mTimeAdapter
        "SYSTEM_SERVICE.IMAGE_LOADER",
        "SYSTEM_SERVICE.IMAGE_SETTER" -> mImageSetter

        else -> null
    }
}
