/*
 * Models a channel, its tags and playlist entries, and timed stream banners, all read from JSON by
 * Gson. Channels compare by id alone. A Banner parses its start string on demand and uses the
 * result both to decide whether it is live now and to sort banners by start time. League keys map
 * to names through a fixed table in the companion.
 */
package ru.pelraro.channel.objects.video

import com.google.gson.annotations.SerializedName

import java.util.Date
import java.util.concurrent.TimeUnit

import ru.pelraro.channel.misc.ISO8601Formatter
import ru.pelraro.channel.objects.AbstractObject

class Channel : AbstractObject() {
    @SerializedName("id")
    var id = 0L

    @SerializedName("tags")
    lateinit var tags: List<Tag>

    @SerializedName("name")
    var name = ""
        private set

    @SerializedName("description")
    var description = ""
        private set

    @SerializedName("logo")
    var logo = ""
        private set

    var isAutoChannel = false


    class Tag : AbstractObject() {
        @SerializedName("id")
        var id = 0L

        @SerializedName("name")
        var name = ""
            private set
    }

    /**
     * One entry of a channel's playlist; the video is read from the JSON key id and the offset
     * from the key offset.
     */
    data class Item(
        @SerializedName("id")
        val video: PlaylistItem,
        @SerializedName("offset")
        val startOffsetRelative: Long,
        @SerializedName("parent")
        val parent: Channel
    ) : AbstractObject()

    class Banner : AbstractObject(), Comparable<Banner> {
        companion object {
            private val dateFormatter = ISO8601Formatter()
        }
        @SerializedName("id")
        var id = ""
            private set

        @SerializedName("start")
        private var start = ""

        @SerializedName("startDate")
        var startDate = ""
            private set

        @SerializedName("startTime")
        var startTime = ""
            private set

        @SerializedName("title")
        var title = ""
            private set

        @SerializedName("platform")
        private var platform = ""

        @SerializedName("link")
        private var link = ""

        @SerializedName("streamUrl")
        private var streamUrl = ""

        @SerializedName("preview")
        private var preview = ""

        @SerializedName("vkfest")
        private var vkfest = false

        @SerializedName("league")
        var league = ""
            private set

        @SerializedName("tags")
        var tags = emptyList<String>()
            private set

        /**
         * Looks up league in the companion table and gives null for any key not in it.
         */
        val leagueName: String?
            get() = leagueUrls[league]

        /**
         * Live from one hour before start until two hours after it. For a start of 20:00, a
         * current time of 19:30 gives delta -30 min and true, while 22:10 gives false. Without a
         * parsable start the result is false.
         */
        val isLive: Boolean
            get() {
                val start = parsedStart
                if (start != null) {
                    val delta = System.currentTimeMillis() - start.time
                    return delta > -pastWindowMillis && delta < futureWindowMillis
                }
                return false
            }

        private var parsedDate: Date? = null
        /**
         * Parses start on first read and caches the result. A failed parse prints the exception
         * and leaves the cache null, so the next read tries again.
         */
        val parsedStart: Date?
            get() {
                if (parsedDate == null) {
                    try {
                        parsedDate = dateFormatter.parse(start)
                    } catch (ex: Throwable) {
                        ex.printStackTrace()
                    }
                }
                return parsedDate
            }

        /**
         * Sorts by start time ascending. Banners without a parsable start sort after all dated
         * ones and compare equal to each other.
         */
        override fun compareTo(other: Banner): Int {
            val leftTime = parsedStart
            val rightTime = other.parsedStart
            return if (leftTime == null && rightTime == null) 0
            else if (leftTime == null) 1
            else if (rightTime == null) -1
            else leftTime.compareTo(rightTime)
        }
    }

    companion object {
        private val pastWindowMillis = TimeUnit.HOURS.toMillis(1)
        private val futureWindowMillis = TimeUnit.HOURS.toMillis(2)
        private val leagueUrls: Map<String, String> = mutableMapOf<String, String>().also {
            it["laLiga"] = "https://streams.example/football/laliga"
            it["serieA"] = "https://streams.example/football/seriea"
        }
    }

    override fun equals(other: Any?): Boolean = other is Channel && this.id == other.id

    override fun hashCode(): Int = id.hashCode()
}
