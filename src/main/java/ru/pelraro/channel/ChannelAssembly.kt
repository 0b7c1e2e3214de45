package ru.pelraro.channel

import android.content.Context
import org.koin.core.module.Module
import ru.pelraro.channel.features.advertise.advertiseModule
import ru.pelraro.channel.features.beggar.beggarModule
import ru.pelraro.channel.features.channel.channelModule
import ru.pelraro.channel.features.feedback.feedbackModule
import ru.pelraro.channel.features.pincode.pincodeModule
import ru.pelraro.channel.features.playlist_gallery.playlistGalleryModule
import ru.pelraro.channel.features.schedule.scheduleModule
import ru.pelraro.channel.features.search.searchModule
import ru.pelraro.channel.features.splash.splashModule
import ru.pelraro.channel.features.tinder.tinderModule
import ru.pelraro.channel.features.video.videoModule
import ru.pelraro.channel.objects.auth.AuthInfo
import ru.pelraro.channel.objects.auth.Source

abstract class ChannelAssembly : AbstractAssembly() {

    companion object

    /**
     * Base modules come first, then features. Everything is returned as one list for startKoin.
     */
    override fun applicationModules() : List<Module> {
        val source = ArrayList<Module>()
        source.addAll(super.applicationModules())
        source.add(splashModule)
        source.add(searchModule)
        source.add(videoModule)
        source.add(channelModule)
        source.add(playlistGalleryModule)
        source.add(beggarModule)
        source.add(feedbackModule)
        source.add(scheduleModule)
        source.add(tinderModule)
        source.add(pincodeModule)
        source.add(advertiseModule)
        source.add(indexModule)
        return source
    }

    /**
     * Exactly one source, "production". Its OAuth, OK and VK credentials come from resources, with
     * the VK id read as an integer.
     */
    override fun getSources(context: Context): List<Source> {
        val authInfo = AuthInfo(
                clientId = context.getString(R.string.mailru_oauth_client_id),
                callbackUrl = context.getString(R.string.mailru_oauth_redirect_url),
                oAuthUrl = context.getString(R.string.mailru_oauth_url),
                oAuthScope = context.getString(R.string.mailru_oauth_scope),
                oAuthBasic = context.getString(R.string.mailru_oauth_basic),
                okAppId = context.getString(R.string.ok_app_id),
                okKey = context.getString(R.string.ok_key),
                vkAppId = context.resources.getInteger(R.integer.com_vk_sdk_AppId)
        )

        return listOf(
                Source(
                        "production",
                        context.getString(R.string.channel_host),
                        authInfo
                )
        )
    }

    /**
     * Appears in the user agent after the client name.
     */
    override fun getAppVersion(): String = "0.26.00"
}
