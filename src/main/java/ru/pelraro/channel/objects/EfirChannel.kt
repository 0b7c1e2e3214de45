/*
 * Holds a channel and its guide programmes with JSON names given through Gson annotations, plus
 * fields that have no annotation. A channel owns a mutable list of Program objects. Each Program
 * may point back to a channel and may wrap a PlaylistItem; its bySmotri flag decides whether
 * progress comes from that item or from the start and stop stamps. Factories build a fixed
 * placeholder channel or a Program from a PlaylistItem, and copy() clones a channel so its list
 * can be edited separately.
 */
package ru.pelraro.channel.objects

import com.google.gson.annotations.SerializedName
import java.util.ArrayList
import ru.pelraro.channel.objects.video.PlaylistItem

class EfirChannel : AbstractObject() {

    @SerializedName("id")
    var id: Int = 0
    @SerializedName("name")
    var name: String = ""
    @SerializedName("description")
    private var description: String = ""
    @SerializedName("enabled")
    private var enabled: Boolean = false
    @SerializedName("external_id")
    var externalId: Long = 0
        private set
    @SerializedName("preview_url")
    private var previewUrl: String = ""

    private var channelIcon: String = ""
    @SerializedName("posters")
    var posters: Images? = null
        private set
    @SerializedName("is_favorite")
    var isFavorite: Boolean = false
    @SerializedName("player_url")
    var playerUrl: String = ""
        private set
    @SerializedName("doc_id")
    var docId: Long = 0
        private set
    @SerializedName("region_id")
    private var regionId: Int = 0

    var bySmotri: Boolean = false
    var selected: Boolean = false
    var programs: MutableList<EfirChannel.Program> = ArrayList()

    /**
     * Returns an empty string when posters is null or its largest URL is null or empty, so callers
     * never get null.
     */
    val posterUrl: String
        get() {
            val url = posters?.getLargestUrl()
            return if (!url.isNullOrEmpty()) return url!!
            else ""
        }

    /**
     * Makes a shallow copy: the programs list is new, so adding or removing programs on the copy
     * leaves the original list alone, but the Program objects and posters are shared.
     */
    fun copy(): EfirChannel {
        val channel = EfirChannel()
        channel.id = id
        channel.externalId = externalId
        channel.docId = docId
        channel.name = name
        channel.description = description
        channel.enabled = enabled
        channel.regionId = regionId
        channel.playerUrl = playerUrl
        channel.previewUrl = previewUrl
        channel.isFavorite = isFavorite
        channel.posters = posters
        val source = programs
        val dest: MutableList<EfirChannel.Program> = ArrayList(source.size)
        dest.addAll(source)
        channel.programs = dest
        channel.selected = selected
        channel.bySmotri = bySmotri
        return channel
    }

    companion object EfirChannelFactory {

        /**
         * Builds a fixed entry with id -999 and the selected, bySmotri and favourite flags set;
         * every other field keeps its default, so docId and externalId are 0.
         */
        fun create(): EfirChannel {
            val channel = EfirChannel()
            channel.id = -999
            channel.name = "смотри mail"
            channel.selected = true
            channel.bySmotri = true
            channel.isFavorite = true
            return channel
        }
    }

    enum class Payload { SELECTED, FAVORITE, PROGRAMS }

    class Program : AbstractObject() {

        @SerializedName("external_id")
        private var externalId: Long = 0
        @SerializedName("external_channel_id")
        private var externalChannelId: Long = 0
        @SerializedName("start_ts")
        var startTs: Long = 0
        @SerializedName("stop_ts")
        var stopTs: Long = 0
        @SerializedName("name")
        var name: String = ""
        @SerializedName("tv_channel_id")
        private var tvChannelId: Int = 0
        @SerializedName("id")
        var id: Long = 0
        @SerializedName("description")
        var description: String = ""
            private set
        @SerializedName("posters")
        private var posters: Images? = null
        @SerializedName("preview_url")
        var previewUrl: String = ""
        @SerializedName("ext_group_id")
        var ext_group_id: Long = 0
            private set
        @SerializedName("kino_url")
        var kinoUrl: String = ""
            private set
        @SerializedName("age_restrict")
        var ageRestrict: Int = 0

        var playlistItem: PlaylistItem? = null
        var channel: EfirChannel? = null
        var selected: Boolean = false
        var bySmotri: Boolean = false


        private var listOfFeatureDates: List<EfirDate> = emptyList()

        /**
         * startTs is compared with the current time in whole seconds, so it must be stored in
         * seconds.
         */
        val isUpcoming: Boolean
            get() = System.currentTimeMillis() / 1000 <= startTs

        val isLive: Boolean
            get() {
                val start = startTs
                val stop = stopTs
                val current = System.currentTimeMillis() / 1000
                // Both ends are inclusive, so at exactly startTs a programme counts as both live
                // and upcoming.
                return start <= current && stop >= current
            }

        // Share of the program already played, in percent
        val progressPercent: Int
            get() {
                // For bySmotri programmes the duration comes from the playlist metadata, converted
                // from milliseconds to seconds, and a missing item gives 0; otherwise it is the
                // stop-minus-start span.
                val duration = if (bySmotri) (playlistItem?.metadata?.durationInMillis ?: 0L) / 1000
                else stopTs - startTs
                val current = if (bySmotri) playlistItem?.metadata?.startVideo ?: 0L
                else System.currentTimeMillis() / 1000 - startTs
                // For example, startTs 1000, stopTs 4600 and now 1900 give 900 of 3600, which is
                // 25. A zero duration makes the division NaN or infinite, which toInt turns into
                // 0, Int.MAX_VALUE or Int.MIN_VALUE. After the stop time the value exceeds 100.
                return (100.0 * current.toDouble() / duration.toDouble()).toInt()
            }

        fun getFeatureDates(): List<EfirDate> {
            val currentTime = System.currentTimeMillis() / 1000
            val featureDates = mutableListOf<EfirDate>()
            for (date in listOfFeatureDates) {
                // date.time is in milliseconds and is cut to seconds before the comparison, so a
                // date within the current second still counts. Each call returns a new list, which
                // is empty when no date lies ahead.
                if (date.time / 1000 >= currentTime) {
                    featureDates.add(date)
                }
            }
            return featureDates
        }

        fun setPosters(posters: Images?) {
            this.posters = posters
        }

        fun setListOfFeatureDates(listOfFeatureDates: List<EfirDate>) {
            this.listOfFeatureDates = listOfFeatureDates
        }

        companion object ProgramFactory {

            var idSequence: Long = 1L
                private set

            fun create(sourcePlaylistItem: PlaylistItem): Program {
                val program = Program()
                program.id = sourcePlaylistItem.contentId
                program.name = sourcePlaylistItem.getCachedTitle()
                val posterOrPreview = sourcePlaylistItem.posterOrPreview
                // previewUrl takes the smallest URL of the same images that become posters, or an
                // empty string when there are none.
                program.previewUrl = posterOrPreview?.getSmallestUrl() ?: ""
                program.setPosters(sourcePlaylistItem.posterOrPreview)
                // Keeps only the digits of the age label: "16+" gives 16, a label with no digits
                // gives 0, and scattered digits join, so "1a8" gives 18.
                program.ageRestrict = sourcePlaylistItem.content.ageRestrict.filter(Char::isDigit).toIntOrNull() ?: 0
                program.playlistItem = sourcePlaylistItem
                // Setting bySmotri makes progressPercent read this item's metadata instead of
                // startTs and stopTs, which stay 0 here.
                program.bySmotri = true
                return program
            }

            /**
             * Seconds a programme's window moves on while the stream is paused: the guide posts
             * the channel info once a second.
             */
            fun pausedShift(): Long = 1L

        }
    }
}
