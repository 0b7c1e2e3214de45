/*
 * Channel-specific assembly. It appends feature modules after the base modules and builds one
 * "production" Source from string resources holding OAuth settings and the channel host. It also
 * fixes the version string used in the user agent.
 */
package ru.pelraro.channel

import android.content.Context
import org.koin.core.module.Module
import ru.pelraro.channel.features.advertise.index as advertiseModule
import ru.pelraro.channel.features.beggar.getBeggarModule as beggarModule
import ru.pelraro.channel.features.channel.indexModule as channelModule
import ru.pelraro.channel.features.feedback.index as feedbackModule
import ru.pelraro.channel.features.pincode.getPincodeModule
import ru.pelraro.channel.features.playlist_gallery.getPlaylistGalleryModule
import ru.pelraro.channel.features.schedule.getScheduleModule
import ru.pelraro.channel.features.search.searchModule
import ru.pelraro.channel.features.splash.indexModule as splashModule
import ru.pelraro.channel.features.tinder.getIndexModule as getTinderModule
import ru.pelraro.channel.features.video.index as videoModule
import ru.pelraro.channel.objects.auth.AuthInfo
import ru.pelraro.channel.objects.auth.Source

abstract class ChannelAssembly : AbstractAssembly() {

    companion object {}

    /**
     * Order matters only as the order the modules are passed to Koin: base modules first, then
     * features, ending with getIndexModule, which is called without an import from this package.
     */
    override fun applicationModules() : List<Module> {
        val source = ArrayList<Module>()
        source.addAll(super.applicationModules())
        source.add(splashModule)
        source.add(searchModule)
        source.add(videoModule)
        source.add(channelModule)
        source.add(getPlaylistGalleryModule())
        source.add(beggarModule)
        source.add(feedbackModule)
        source.add(getScheduleModule())
        source.add(getTinderModule())
        source.add(getPincodeModule())
        source.add(advertiseModule)
        source.add(getIndexModule())
        return source
    }

    /**
     * Always returns a single-element list. All values are read from resources each time, and
     * vkAppId is the only integer value.
     */
    override fun getSources(context: Context): List<Source> {
        val authInfo = AuthInfo(
                mailClientId = context.getString(R.string.mailru_oauth_client_id),
                mailRedirectUri = context.getString(R.string.mailru_oauth_redirect_url),
                mailUrl = context.getString(R.string.mailru_oauth_url),
                mailScope = context.getString(R.string.mailru_oauth_scope),
                mailBasic = context.getString(R.string.mailru_oauth_basic),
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
     * Feeds buildUserAgent, producing the "client/0.26.00" part of the user agent.
     */
    override fun getAppVersion(): String = "0.26.00"
}
