/*
 * Stands in for the myTarget ad server that the in-stream ad stand-in (stubs/sdk/com/my/target)
 * loads from, in runs and tests: GET /ads/instream?slot=… answers the slot's ad breaks for the app
 * mode (smotri_app_mode: watch or kids) from stubs/data/ads.json: a pre-roll, midroll points (in
 * percent of the content; only for content of at least the slot's midroll_min_duration seconds)
 * with their banners, and a post-roll, each banner with its duration, skip rule and caption.
 */
package stubs.server

import com.google.gson.JsonObject

class AdsApi : StubApi {
    /** The query of every ad request, oldest first. */
    val requests: MutableList<Map<String, String>> = java.util.Collections.synchronizedList(mutableListOf())

    override fun register(server: StubServer) {
        val data = server.data("ads.json").asJsonObject
        val banners = data.getAsJsonObject("banners")
        fun banners(slot: JsonObject, name: String) = slot.getAsJsonArray(name)?.map { it.asString }.orEmpty().map { id ->
            val b = banners.getAsJsonObject(id)
            mapOf("id" to id, "duration" to b["duration"].asDouble, "allow_close" to b["allow_close"].asBoolean,
                "allow_close_delay" to b["allow_close_delay"].asDouble, "cta_text" to b["cta_text"].asString,
                "url" to b["url"].takeUnless { it.isJsonNull }?.asString)
        }
        server.route("GET", "/ads/instream") { r ->
            requests += r.query
            val slots = data.getAsJsonObject("slots").getAsJsonObject(r.query["slot"].orEmpty())
                ?: return@route server.json(mapOf("error" to "unknown slot"), 404)
            val slot = slots.getAsJsonObject(r.query["smotri_app_mode"] ?: "watch")
                ?: return@route server.json(emptyMap<String, Any>())
            val duration = r.query["duration"]?.toDoubleOrNull() ?: 0.0
            val midrolls = if (duration < (slot["midroll_min_duration"]?.asDouble ?: 0.0)) emptyList()
            else slot.getAsJsonArray("midroll_points").map { mapOf("point" to it.asDouble, "banners" to banners(slot, "midroll")) }
            server.json(mapOf("preroll" to banners(slot, "preroll"), "midroll" to midrolls, "postroll" to banners(slot, "postroll")))
        }
    }
}
