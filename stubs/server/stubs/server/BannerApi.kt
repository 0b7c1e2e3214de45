/*
 * Stands in for the sports-banner host (ChannelBannerProvider's export-telesport.json) in runs and
 * tests: serves the banner list from stubs/data/banners.json, each start laid relative to now.
 */
package stubs.server

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Answers one GET route by rereading banners.json on each request and rewriting every stream: its
 * start becomes now plus start_in_minutes, written in UTC, and its relative paths become absolute
 * on the server's base.
 */
class BannerApi : StubApi {
    override fun register(server: StubServer) {
        server.route("GET", "/channel/default/live/export-telesport.json") { _ ->
            val data = server.data("banners.json").asJsonObject
            // The fixed-width pattern lets substring(0, 10) take the date and substring(11, 16)
            // the hour and minute of the same text.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            val now = System.currentTimeMillis()
            // start_in_minutes may be negative: -30 puts the start 1,800,000 ms before now.
            server.json(mapOf("lastupdate" to data["lastupdate"].asString, "streams" to data.getAsJsonArray("streams").map { it.asJsonObject }.map { b ->
                val start = Date(now + b["start_in_minutes"].asLong * 60_000)
                mapOf("id" to b["id"].asString, "start" to format.format(start),
                    "startDate" to format.format(start).substring(0, 10), "startTime" to format.format(start).substring(11, 16),
                    "title" to b["title"].asString, "platform" to b["platform"].asString,
                    "link" to server.base + b["link"].asString, "streamUrl" to server.base + b["streamUrl"].asString,
                    "preview" to server.base + b["preview"].asString, "vkfest" to b["vkfest"].asBoolean,
                    "league" to b["league"].asString, "tags" to b["tags"])
            }))
        }
    }
}
