/*
 * Registers a dependency module that binds AdvertiseBannerInflater as AdvertiseInflater and
 * MyTargetAdProvider as AdFactory, both as factories, so each lookup builds a new instance.
 */
package ru.pelraro.channel.features.advertise

import org.koin.dsl.module
import ru.pelraro.channel.businesslayer.advertise.AdFactory
import ru.pelraro.channel.features.advertise.inflaters.AdvertiseBannerInflater
import ru.pelraro.channel.features.advertise.mytarget.MyTargetAdProvider
import ru.pelraro.channel.presentationlayer.inflaters.AdvertiseInflater

val index = module {
    factory { AdvertiseBannerInflater() as AdvertiseInflater }
    factory {
        // Both get() calls resolve the provider's Context and ClientContext constructor arguments
        // from the same graph.
        MyTargetAdProvider(
            get(),
            get()
        ) as AdFactory
    }
}
