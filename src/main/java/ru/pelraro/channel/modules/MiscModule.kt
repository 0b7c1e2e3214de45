package ru.pelraro.channel.modules

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import org.koin.dsl.module
import io.branch.referral.Branch
import java.io.InputStream
import okhttp3.OkHttpClient
import ru.pelraro.channel.businesslayer.helpers.PlaylistMerger
import ru.pelraro.channel.businesslayer.managers.FavouriteManager
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.presentationlayer.inflaters.CategoryRegistry
import ru.pelraro.channel.presentationlayer.inflaters.DefaultCategoryRegistry
import ru.pelraro.channel.presentationlayer.inflaters.GlideImageSetter
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter
import ru.pelraro.channel.presentationlayer.widgets.misc.TimeAdapter

val miscModule = module(createdAtStart = false, override = false) {

    single {
        FavouriteManager(get<IChannelApi>())
    }

    // A singleton, so the OkHttp client for images is built once per container.
    single<ImageSetter> {
        GlideImageSetter(get(),
                createGlideRequestManager(get(), get()))
    }

    single {
        TimeAdapter(get())
    }

    single<CategoryRegistry> {
        DefaultCategoryRegistry(get())
    }

    single<PlaylistMerger> {
        provideMediaHelper(get())
    }

    single<Branch> {
        // Branch is not built here and must be supplied as the "assembly.property.branch"
        // property.
        getProperty<Branch>("assembly.property.branch")
    }
}

fun provideMediaHelper(manager: MediaManager) =
        PlaylistMerger(manager.playlist)

// Makes Glide load URLs through OkHttp before handing out a request manager
fun createGlideRequestManager(context: Context,
                              builder: OkHttpClient.Builder): RequestManager {
    // build() snapshots the injected builder, so settings added to it later never reach image
    // loading.
    val factory = OkHttpUrlLoader.Factory(builder.build())
    // The registry belongs to Glide's process-wide instance, so what replace sets here reaches
    // beyond the returned manager.
    return Glide.get(context).registry.run {
        replace(GlideUrl::class.java, InputStream::class.java, factory)
        // Taken only after replace has run, so the manager is handed out after the factory is set.
        Glide.with(context)
    }
}
