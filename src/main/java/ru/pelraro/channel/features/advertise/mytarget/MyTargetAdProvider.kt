/*
 * Creates ads for playlist items. The slot id, app name and debug flag are read from resources
 * once, when the provider is constructed. Each create call builds an SDK ad through createAd,
 * which sets app-wide parameters, and then adds per-video parameters. These include the content
 * id, duration and partner, plus optional content names.
 */
package ru.pelraro.channel.features.advertise.mytarget

import android.content.Context
import ru.pelraro.channel.businesslayer.advertise.AdFactory
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.features.advertise.R
import ru.pelraro.channel.features.advertise.ad.MyTargetAd
import ru.pelraro.channel.objects.video.PlaylistItem

open class MyTargetAdProvider(
    mContext: Context,
    clientContext: ClientContext) : AdFactory(clientContext) {

    private val context: Context
    private val slotId: Int
    private val appName: String

    init {
        context = mContext
        // If one of these resources is missing, Resources throws and the provider cannot be
        // constructed.
        slotId = context.resources.getInteger(R.integer.mytarget_slot_id)
        appName = context.resources.getString(R.string.mytarget_app)
        // The debug flag from resources is passed to the SDK each time a provider is constructed.
        com.my.target.common.a.b(
            context.resources.getBoolean(R.bool.my_target_debug_mode))
    }

    override fun getAdLimit(): Int? = null

    override fun create(video: PlaylistItem, place: String?): MyTargetAd {
        val ad = createAd(place)
        val cp = ad.ad.a()
        cp.b("content_id", video.contentId.toString())
        cp.b("duration", video.metadata.duration.toString())
        cp.b("partner_id", video.content.rightholderId.toString())

        val contentName = getContentName(video)
        // The puid5 key is omitted entirely when every source for the name is blank.
        if (contentName != null) {
            cp.b("puid5", contentName)
        }

        // The puid6 key is likewise set only when non-blank, so an empty value never reaches the
        // ad.
        if (video.metadata.puid6.isNotBlank()) {
            cp.b("puid6", video.metadata.puid6)
        }

        val duration = video.metadata.duration
        // The duration is passed a second time as a Float, for example 90 becomes 90.0f.
        ad.ad.a(duration.toFloat())
        return ad
    }

    protected fun createAd(place: String?): MyTargetAd {
        val ad = com.my.target.b1.a(slotId, context)
        ad.n()
        with(ad.a()) {
            b("app", appName)
            // A null place is sent as "DEFAULT".
            b("place", orDefault(place, "DEFAULT"))
            b("smotri_app_mode", getPlaybackMode())
            // The profile id is added only when the client context has one.
            clientContext.profileId?.let { a(it.toInt()) }
        }
        return MyTargetAd(ad)
    }

    // The item's own value wins, then the series meta, then the item's fallback value.
    protected fun getContentName(video: PlaylistItem): String? {
        // A blank value counts as missing at each step. For example, with puid5 set to " " and no
        // series, defaultPuid5 is returned if it is non-blank, and null otherwise.
        return when {
            video.metadata.puid5.isNotBlank() -> video.metadata.puid5

            (!video.series?.meta?.partnerSeriesId.isNullOrBlank()) -> video.series?.meta?.partnerSeriesId
            (video.metadata.defaultPuid5.isNotBlank()) -> video.metadata.defaultPuid5

            else -> null
        }
    }

    protected fun orDefault(place: String?, defaultValue: String): String {
        return place ?: defaultValue
    }

    companion object
}
