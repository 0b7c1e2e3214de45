package ru.pelraro.channel.modules

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import i.a.b.b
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

val miscModule = b.a(false, false) { module ->

    module.single {
        FavouriteManager(get<IChannelApi>())
    }

    // A singleton, so the OkHttp client for images is built once per container.
    module.single<ImageSetter> {
        GlideImageSetter(get(),
                createGlideRequestManager(get(), get()))
    }

    module.single {
        TimeAdapter(get())
    }

    module.single<CategoryRegistry> {
        DefaultCategoryRegistry(get())
    }

    module.single<PlaylistMerger> {
        provideMediaHelper(get())
    }

    module.single<Branch> {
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
    // The registry belongs to Glide's process-wide instance, so what b sets here reaches beyond
    // the returned manager.
    return Glide.get(context).registry.run {
        b(GlideUrl::class.java, InputStream::class.java, factory)
        // Taken only after b has run, so the manager is handed out after the factory is set.
        Glide.with(context)
    }
}
