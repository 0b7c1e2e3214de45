/*
 * Stands in for the channel API server (IChannelApi) in runs and tests: the catalogue comes from
 * stubs/data/catalogue.json; favourites, discommends, ratings and last-seen are kept in memory for
 * each user (the bearer token, else the device id); search, suggest and paging work on it; the
 * onboarding cards (editor's choice lists of the "onboarding" section) and the rates given to them.
 */
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Answers the channel API's routes from catalogue.json, loaded once in register, and from per-user
 * state kept in memory under the client token, else the X-Device-Id header. Each route reads the
 * query or JSON body, filters the catalogue against that state and wraps the result with
 * server.envelope, while the JSON helpers build the response shapes with urls on server.base.
 * register has to run before any route or helper is used, since server and catalogue are set only
 * there.
 */
class ChannelApi : StubApi {

    /**
     * All that is remembered for one user; the LinkedHashSets keep insertion order, which the
     * favourites route reverses to list newest first.
     */
    private class UserState {
        val favourites = LinkedHashSet<Long>()
        /**
         * TV channel ids, kept apart from video ids: the add and delete route picks this set for
         * items of type tvchannel.
         */
        val favouriteChannels = LinkedHashSet<Long>()
        val discommends = LinkedHashSet<Long>()
        val discommendChannels = LinkedHashSet<Long>()
        val ratings = HashMap<Long, Int>()
        /**
         * Video id to when it was last seen, in seconds: the event's own timestamp, else the time
         * the event arrived.
         */
        val lastSeen = LinkedHashMap<Long, Long>()
        /** Whether the user rated onboarding cards. */
        var onboarded = false
        /** What /video/next served since the last request that did not resume, per filter. */
        val served = HashMap<String, MutableSet<Long>>()
    }

    private lateinit var server: StubServer
    /** Every event that /api/v2/collect received, oldest first. */
    val collected: MutableList<JsonObject> = java.util.Collections.synchronizedList(mutableListOf())
    /** Every card rate that /api/v2/onboarding/video/rate received (doc_id, rate, pixel), oldest first. */
    val onboardingRates: MutableList<JsonObject> = java.util.Collections.synchronizedList(mutableListOf())
    /**
     * Parsed once in register; every lookup below maps its arrays again on each call.
     */
    private lateinit var catalogue: JsonObject
    /**
     * Kotlin's getOrPut on a ConcurrentMap goes through putIfAbsent, so two first requests of one
     * user end up with one UserState.
     */
    private val users = ConcurrentHashMap<String, UserState>()

    /**
     * A fresh list on each access, so video(id) is a linear scan and gives null for an id not in
     * the catalogue.
     */
    private val videos get() = catalogue.getAsJsonArray("videos").map { it.asJsonObject }
    private fun video(id: Long) = videos.firstOrNull { it["id"].asLong == id }

    override fun register(server: StubServer) {
        this.server = server
        catalogue = server.data("catalogue.json").asJsonObject

        // Videos come newest first and are paged before ids without a catalogue video are dropped,
        // so a page can be shorter than limit; TV channels are not paged.
        server.route("GET", "/api/v2/video/(favorites|discommends)") { r ->
            val user = user(r)
            val ids = if (r.match.groupValues[1] == "favorites") user.favourites else user.discommends
            val channels = if (r.match.groupValues[1] == "favorites") user.favouriteChannels else user.discommendChannels
            val page = ids.reversed().page(r).mapNotNull { video(it) }.map { videoJson(it, user) }
            val tv = channels.reversed().mapNotNull { id -> tvChannels().firstOrNull { it["id"].asLong == id } }
            server.envelope(mapOf("videos" to page, "tvchannels" to tv.map { tvChannelJson(it, user) }))
        }
        // A blank q gives 400; otherwise titles and person names match q as case-insensitive
        // substrings, both lists take the same offset and limit, and count holds their sizes
        // before paging.
        server.route("GET", "/api/v2/video/search") { r ->
            val q = r.query["q"].orEmpty().trim()
            if (q.isEmpty()) return@route server.envelope("q is empty", 400)
            val found = videos.filter { it["title"].asString.contains(q, ignoreCase = true) }
            val persons = persons().filter { it["name"].asString.contains(q, ignoreCase = true) }
            server.envelope(mapOf(
                "persons" to persons.page(r),
                "videos" to found.page(r).map { videoJson(it, user(r)) },
                "count" to mapOf("persons" to persons.size, "videos" to found.size)))
        }
        // An empty q matches every video but no person. queries holds all matched titles and text
        // only those starting with q: for q star, Star Trek is in both and Lone Star only in
        // queries.
        server.route("GET", "/api/v2/video/suggest") { r ->
            val q = r.query["q"]?.trim().orEmpty()
            val limit = r.int("limit", 10)
            val found = videos.filter { q.isEmpty() || it["title"].asString.contains(q, ignoreCase = true) }.take(limit)
            val titles = found.map { it["title"].asString }
            server.envelope(mapOf(
                "persons" to persons().filter { q.isNotEmpty() && it["name"].asString.contains(q, ignoreCase = true) }.take(limit),
                "queries" to titles, "text" to titles.filter { it.startsWith(q, ignoreCase = true) },
                "videos" to found.map { videoJson(it, user(r)) }))
        }
        // One entry per parsed id, in the same order: an unknown id gives a not_found entry rather
        // than being left out.
        server.route("GET", "/api/v2/video/list") { r ->
            val user = user(r)
            server.envelope(ids(r.query["ids"]).map { id -> video(id)?.let { videoJson(it, user) } ?: mapOf("not_found" to true) })
        }
        // Only detailed=true adds seasons; ids with no series in the catalogue are left out.
        server.route("GET", "/api/v2/video/series/list") { r ->
            val detailed = r.query["detailed"] == "true"
            server.envelope(ids(r.query["ids"]).mapNotNull { id -> series(id) }.map { seriesJson(it, detailed) })
        }
        // With type_names, a list without section counts as main, so type_names=main,onboarding
        // gives the plain lists and the onboarding ones. Items missing from the catalogue are
        // dropped, and lists_total counts lists after the filter.
        server.route("GET", "/api/v2/editorchoice") { r ->
            val user = user(r)
            // a list of a named section (the onboarding cards) comes only when that section is asked for
            val lists = catalogue.getAsJsonArray("selections").map { it.asJsonObject }
                .filter { list -> if (r.query["type_names"].isNullOrEmpty()) !list.has("section")
                    else (list["section"]?.asString ?: "main") in r.query["type_names"]!!.split(',') }
            server.envelope(mapOf("lists_total" to lists.size, "lists_data" to lists.map { list ->
                list["poster"]?.let { mapOf("meta" to mapOf("posters" to images("poster", it.asLong))) }.orEmpty() +
                mapOf("list_type" to list["list_type"].asInt, "list_title" to list["list_title"].asString,
                    "display_configuration" to list["display_configuration"].asString,
                    "items" to list.getAsJsonArray("items").map { it.asJsonArray }.mapNotNull { item ->
                        val id = item[1].asLong
                        when (item[0].asString) {
                            "video" -> video(id)?.let { mapOf("type" to "video", "data" to videoJson(it, user)) }
                            else -> series(id)?.let { mapOf("type" to "serie", "data" to seriesJson(it, true)) }
                        }
                    })
            }))
        }
        // limit defaults to the number of series; all go into one list, so lists_total is 1 here.
        server.route("GET", "/api/v2/series/editorchoice") { r ->
            val all = catalogue.getAsJsonArray("series").map { it.asJsonObject }
            val series = all.take(r.int("limit", all.size))
            server.envelope(mapOf("lists_total" to 1, "lists_data" to listOf(mapOf(
                "list_type" to 1, "list_title" to "Сериалы", "videos" to emptyList<Any>(),
                "series" to series.map { seriesJson(it, true) }))))
        }
        // X-Pulsar-Stream-ID, when sent, keeps channels whose streams hold it; an ids parameter,
        // when present, keeps only those ids, so one that parses to no number keeps none.
        server.route("GET", "/api/v1/channels") { r ->
            val stream = r.header("X-Pulsar-Stream-ID")
            val ids = r.query["ids"]?.let { ids(it) }
            val channels = catalogue.getAsJsonArray("channels").map { it.asJsonObject }
                .filter { stream == null || it.getAsJsonArray("streams").any { s -> s.asString == stream } }
                .filter { ids == null || it["id"].asLong in ids }
            server.envelope(channels.page(r).map { channelJson(it) })
        }
        // count compares Gson elements, which are equal by value, so a category counts the videos
        // whose category field equals its own.
        server.route("GET", "/api/v1/filter/category/list") { _ ->
            server.envelope(catalogue.getAsJsonArray("categories").map { it.asJsonObject }.map { c ->
                mapOf("id" to c["id"].asLong, "name" to c["name"].asString, "tags" to c["tags"],
                    "count" to videos.count { it["category"] == c["category"] })
            })
        }
        // Each filter keeps its own served set, so successive pages follow on from one another and
        // are empty once all matches are served, until resume=true starts over.
        server.route("GET", "/api/v2/video/next") { r ->
            val user = user(r)
            val category = r.query["category"].orEmpty()
            // category is a category id: a known id is turned into its name, an unknown one is
            // used as the name itself, and an empty one matches every category.
            val categoryName = catalogue.getAsJsonArray("categories").map { it.asJsonObject }
                .firstOrNull { it["id"].asString == category }?.get("category")?.asString ?: category
            // A video passes when any of its tags is among these; no tags means no tag filter.
            val tags = ids(r.query["tags"])
            val seen = ids(r.query["ids"])
            // A request that resumes starts the filter's session again; later ones go on after it.
            val served = synchronized(user) { user.served.getOrPut("$category|$tags") { mutableSetOf() }
                .also { if (r.query["resume"] == "true") it.clear() } }
            // Skips ids the client already has, the user's discommends and what this filter
            // served; the filter key is the category plus the tag list's text, e.g. 3|[5, 7].
            val page = videos
                .filter { categoryName.isEmpty() || it["category"].asString == categoryName }
                .filter { tags.isEmpty() || it.getAsJsonArray("tags").any { t -> t.asLong in tags } }
                .filter { it["id"].asLong !in seen && it["id"].asLong !in user.discommends && it["id"].asLong !in served }
                .take(r.int("limit", 10))
            synchronized(user) { served += page.map { it["id"].asLong } }
            server.envelope(page.map { videoJson(it, user, fromStart = r.query["from_start"] == "true") })
        }
        server.route("GET", "/api/v1/video/lastseen") { r ->
            val user = user(r)
            server.envelope(user.lastSeen.entries.sortedByDescending { it.value }.map { it.key }.page(r)
                .mapNotNull { video(it) }.map { videoJson(it, user) })
        }
        // Adding an id already in a set keeps its old place, so it does not move to the front of
        // the favourites list; deleting an absent id does nothing.
        server.route("POST", "/api/v2/(favorites|discommends)/(add|delete)") { r ->
            val user = user(r)
            val favourites = r.match.groupValues[1] == "favorites"
            for (item in r.json().asJsonObject.getAsJsonArray("items").map { it.asJsonObject }) {
                val channel = item["type"]?.asString == "tvchannel"
                val set = when {
                    favourites && channel -> user.favouriteChannels
                    favourites -> user.favourites
                    channel -> user.discommendChannels
                    else -> user.discommends
                }
                val id = item["id"].asLong
                if (r.match.groupValues[2] == "add") set += id else set -= id
            }
            server.envelope(null)
        }
        // With the /cancel suffix group 1 is not empty and each item's rating is removed;
        // otherwise each item's rate replaces any earlier one.
        server.route("POST", "/api/v2/video/rate(/cancel)?") { r ->
            val user = user(r)
            val cancel = r.match.groupValues[1].isNotEmpty()
            for (item in r.json().asJsonObject.getAsJsonArray("items").map { it.asJsonObject }) {
                val id = item["id"].asLong
                if (cancel) user.ratings -= id else user.ratings[id] = item["rate"].asInt
            }
            server.envelope(null)
        }
        // Even an empty items list marks the user onboarded, which /whois reports as hot.
        server.route("POST", "/api/v2/onboarding/video/rate") { r ->
            onboardingRates += r.json().asJsonObject.getAsJsonArray("items").map { it.asJsonObject }
            user(r).onboarded = true
            server.envelope(null)
        }
        // Every event is stored; only events with video.id update lastSeen, and the answer's id is
        // the last such video, or 0 when the batch has none.
        server.route("POST", "/api/v2/collect") { r ->
            val user = user(r)
            var last: Long? = null
            for (event in r.json().asJsonObject.getAsJsonArray("events")?.map { it.asJsonObject }.orEmpty()) {
                collected += event
                val id = event.getAsJsonObject("video")?.get("id")?.asLong ?: continue
                user.lastSeen[id] = event["timestamp"]?.asLong ?: TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
                last = id
            }
            server.envelope(mapOf("id" to (last ?: 0L), "reactions" to emptyList<Any>()))
        }
        // Signed in means the token header names one of server.tokens; no header gives 403.
        server.route("GET", "/auth/check") { r ->
            if (signedIn(r)) StubResponse(200, "") else StubResponse(403, "")
        }
        // hot becomes true once the user has any last-seen video or has rated onboarding cards.
        server.route("GET", "/api/v1/whois") { r ->
            if (!signedIn(r)) server.envelope("unknown token", 403)
            else server.envelope(mapOf("user" to mapOf("hot" to user(r).let { it.lastSeen.isNotEmpty() || it.onboarded })))
        }
        server.route("GET", "/api/v2/tv_channels/get") { r ->
            server.envelope(tvChannels().map { tvChannelJson(it, user(r)) })
        }
        // A programme is kept when it overlaps the window: with start_ts=1000 one ending at 1000
        // is left out and one ending at 1001 kept.
        server.route("GET", "/api/v2/tv_channels/events/get") { r ->
            val wanted = ids(r.query["channels"])
            val start = r.query["start_ts"]?.toLongOrNull() ?: 0L
            val stop = r.query["stop_ts"]?.toLongOrNull() ?: Long.MAX_VALUE
            server.envelope(tvChannels().filter { it["id"].asLong in wanted }.flatMap { programmes(it) }
                .filter { it["stop_ts"] as Long > start && (it["start_ts"] as Long) < stop })
        }
    }

    private fun StubRequest.token() = header("X-Client-Authorization-Token")

    private fun signedIn(r: StubRequest) = r.token()?.let { it in server.tokens } == true

    private fun user(r: StubRequest) = users.getOrPut(r.token() ?: r.header("X-Device-Id") ?: "") { UserState() }

    /**
     * Parts that are not numbers are skipped: 1, x,3 gives [1, 3], and null gives an empty list.
     */
    private fun ids(text: String?) = text.orEmpty().split(',').mapNotNull { it.trim().toLongOrNull() }

    /**
     * offset defaults to 0 and limit to the whole size: offset 20 and limit 10 over 25 items give
     * the last 5.
     */
    private fun <T> Collection<T>.page(r: StubRequest) = drop(r.int("offset", 0)).take(r.int("limit", size))

    private fun persons() = catalogue.getAsJsonArray("persons").map { it.asJsonObject }

    private fun series(id: Long) = catalogue.getAsJsonArray("series").map { it.asJsonObject }.firstOrNull { it["id"].asLong == id }

    private fun tvChannels() = catalogue.getAsJsonArray("tv_channels").map { it.asJsonObject }

    /** Every programme title of the guide, once: a title's group id is its place here. */
    private val programmeTitles by lazy {
        // Built on first use from the catalogue loaded in register; programmes adds 1 to the
        // index, so the first title is group 1.
        tvChannels().flatMap { it.getAsJsonArray("schedule").map { slot -> slot.asJsonArray[2].asString } }.distinct()
    }

    private fun images(kind: String, id: Long) = listOf(
        mapOf("height" to 360, "width" to 640, "url" to "${server.base}/images/$kind/$id-640.jpg", "webp_url" to "${server.base}/images/$kind/$id-640.webp"),
        mapOf("height" to 720, "width" to 1280, "url" to "${server.base}/images/$kind/$id-1280.jpg", "webp_url" to "${server.base}/images/$kind/$id-1280.webp"))

    /**
     * start_video is 0 when fromStart is set; otherwise a video in lastSeen resumes at half its
     * duration, so 600 seconds gives 300, and an unseen one starts at 0.
     */
    private fun videoJson(v: JsonObject, user: UserState, fromStart: Boolean = true): Map<String, Any?> {
        val id = v["id"].asLong
        val duration = v["duration"].asLong
        val series = v.getAsJsonObject("series")
        return mapOf(
            "metadata" to mapOf(
                "duration" to duration, "duration_ms" to duration * 1000,
                "start_video" to if (fromStart) 0L else user.lastSeen[id]?.let { duration / 2 } ?: 0L,
                "manifest_url" to "${server.base}/streams/$id/index.m3u8",
                "personal_rating" to (user.ratings[id] ?: 0),
                "is_favorite" to (id in user.favourites), "is_discommend" to (id in user.discommends),
                "last_seen_at" to (user.lastSeen[id] ?: 0L), "compatibility" to 0,
                "reactions" to emptyList<Any>(), "pixel" to mapOf("video_id" to id), "markup" to emptyList<Any>()),
            "content" to mapOf(
                "id" to id, "title" to v["title"].asString, "poster" to images("poster", id),
                "preview" to images("preview", id).map { mapOf("height" to it["height"], "width" to it["width"],
                    "links" to mapOf("jpeg" to it["url"], "webp" to it["webp_url"])) },
                "rating" to mapOf("imdb" to v["imdb"].asInt, "mail" to 0),
                "description" to v["description"].asString, "category" to v["category"].asString,
                "type" to v["type"].asString, "age_restrict" to v["age_restrict"].asString, "pixel" to (v["pixel"]?.asInt ?: 0),
                "external_links" to emptyList<Any>(), "thumbnails" to emptyList<Any>(), "related_videos" to emptyList<Any>()),
            "series" to series?.let { s -> series(s["id"].asLong)?.let {
                // The series block is null when the video names a series the catalogue lacks; its
                // title comes from the series' name.
                mapOf("id" to s["id"].asLong, "title" to it["name"].asString, "description" to it["description"].asString,
                    "season_number" to s["season_number"].asInt, "episode" to s["episode"].asInt) } })
    }

    /**
     * seasons is null unless detailed; episodes are numbered from 1 by their place in the season's
     * array.
     */
    private fun seriesJson(s: JsonObject, detailed: Boolean): Map<String, Any?> = mapOf(
        "id" to s["id"].asLong, "name" to s["name"].asString, "description" to s["description"].asString,
        "meta" to mapOf("category" to s["category"].asString, "logo" to "${server.base}/images/series/${s["id"].asLong}.png"),
        "seasons" to if (!detailed) null else s.getAsJsonArray("seasons").map { it.asJsonObject }.map { season ->
            mapOf("number" to season["number"].asInt, "episodes" to season.getAsJsonArray("episodes").mapIndexed { i, e ->
                mapOf("episode" to i + 1, "video_id" to e.asLong) })
        })

    /**
     * Tag ids are swapped for the full tag objects; first throws NoSuchElementException when a tag
     * id is missing from the catalogue's tags.
     */
    private fun channelJson(c: JsonObject): Map<String, Any?> {
        val tags = catalogue.getAsJsonArray("tags").map { it.asJsonObject }
        return mapOf("id" to c["id"].asLong, "name" to c["name"].asString, "description" to c["description"].asString,
            "logo" to "${server.base}/images/channel/${c["id"].asLong}.png",
            "tags" to c.getAsJsonArray("tags").map { t -> tags.first { it["id"] == t } })
    }

    private fun tvChannelJson(c: JsonObject, user: UserState): Map<String, Any?> {
        val id = c["id"].asLong
        return mapOf("id" to id, "name" to c["name"].asString, "description" to c["description"].asString,
            "enabled" to true, "external_id" to id, "preview_url" to "${server.base}/images/tv/$id-640.jpg",
            "posters" to images("tv", id), "is_favorite" to (id in user.favouriteChannels),
            "player_url" to "${server.base}/streams/tv/$id/index.m3u8", "doc_id" to id, "region_id" to 0)
    }

    /** The channel's daily schedule laid over the 7 days from today (UTC); a programme's repeats share its title's group id. */
    private fun programmes(c: JsonObject): List<Map<String, Any?>> {
        val channel = c["id"].asLong
        val day = TimeUnit.DAYS.toSeconds(1)
        // Seconds since the epoch, cut down to the last UTC midnight by integer division.
        val today = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) / day * day
        val schedule = c.getAsJsonArray("schedule").map { it.asJsonArray }
        return (0 until 7).flatMap { d -> schedule.mapIndexed { i, slot ->
            val (h, m) = slot[0].asString.split(':').map { it.toLong() }
            // A slot at 18:30 on day 1 starts at today + 86400 + 66600 seconds; stop_ts adds the
            // slot's minutes times 60.
            val start = today + d * day + h * 3600 + m * 60
            // Channel 7, day 2, slot 3 gives 700203; ids stay apart while a schedule has fewer
            // than 100 slots.
            val id = channel * 100000 + d * 100 + i
            // age_restrict drops a trailing + before parsing, so 16+ gives 16.
            mapOf("id" to id, "external_id" to id, "external_channel_id" to channel, "tv_channel_id" to channel,
                "start_ts" to start, "stop_ts" to start + slot[1].asLong * 60, "name" to slot[2].asString,
                "description" to "", "age_restrict" to slot[3].asString.trimEnd('+').toInt(),
                "posters" to images("programme", id), "preview_url" to "${server.base}/images/programme/$id-640.jpg",
                "ext_group_id" to programmeTitles.indexOf(slot[2].asString) + 1L, "kino_url" to "")
        } }
    }
}
