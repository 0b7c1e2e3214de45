/*
 * Models one video as parsed by Gson from JSON, with the server fields grouped into nested
 * Content, Metadata and SeriesInfoShort objects that the outer class reads through shortcut
 * properties. Playback code adds watched time with addWatchedTime and clears it with
 * clearWatchedTime. It can also rewind the saved start position and swap in reactions from a
 * CollectResult with the same content id. buildSegments turns the metadata markup list into skip
 * ranges for the opening and the closing credits, and the companion formats millisecond durations
 * as clock strings. Equality rests on the content id alone.
 */
package ru.pelraro.channel.objects.video

import java.util.concurrent.TimeUnit

import com.google.gson.annotations.SerializedName

import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.Images
import ru.pelraro.channel.objects.MarkupRange
import ru.pelraro.channel.objects.Pixel
import ru.pelraro.channel.objects.PreviewImages
import ru.pelraro.channel.objects.reactions.Reaction

open class PlaylistItem : ContentItem() {

    @SerializedName("metadata")
    lateinit var metadata: Metadata

    @SerializedName("content")
    lateinit var content: Content

    @SerializedName("series")
    var series: SeriesInfoShort? = null

    /**
     * This is a running total across clears: only clearWatchedTime with complete = false resets
     * it, while watchedTime is reset on every clear.
     */
    var watchedTimeAccum: Long = 0L
        private set

    @SerializedName("not_found")
    private var notFound: Boolean = false

    /**
     * Gson skips transient fields, so the cleaned title is rebuilt lazily after each
     * deserialization rather than read from JSON.
     */
    @Transient private var cachedTitle: String? = null
    /**
     * The cleaned title is computed on the first call and then reused, so later edits to
     * content.title are not reflected.
     */
    fun getCachedTitle(): String {
        updateCachedTitle()
        return cachedTitle ?: ""
    }
    @Transient private var hasDemoPrefix: Boolean = false
    /**
     * This is the per-session counterpart of watchedTimeAccum. It is not transient, so Gson
     * serializes it.
     */
    private var watchedTime: Long = 0L

    /**
     * An item counts as an episode only when a series is attached, its id is non-zero and the
     * category is not trailer, so a trailer inside a series counts as a standalone video.
     */
    val isEpisode get() = series?.let { it.id != 0L && content.category != "trailer" } ?: false

    /**
     * The poster is preferred, the preview is used only when there is no poster, and the result is
     * null when both are missing.
     */
    val posterOrPreview: Images? get() = when {
        content.poster != null -> content.poster
        content.preview != null -> content.preview
        else -> null
    }

    val compatibility get() = metadata.compatibility

    val contentId: Long get() = content.id

    fun getNotFound(): Boolean = notFound

    val isNotFound: Boolean get() = notFound

    val title: String get() = content.title

    val pixel: Pixel get() = metadata.pixel

    /**
     * A value of -1 marks a video with no series object, while a series whose episode is 0 yields
     * 0.
     */
    val episodeNumber: Int get() = series?.episode ?: -1

    /**
     * The same amount goes into both counters, so they diverge only when clearWatchedTime keeps
     * the total.
     */
    fun addWatchedTime(time: Long) {
        watchedTime += time
        watchedTimeAccum += time

    }

    /**
     * With complete = true only watchedTime is cleared. For example, after adding 10 and 20 and
     * then clearing with complete = true, watchedTimeAccum stays at 30.
     */
    fun clearWatchedTime(complete: Boolean = false) {
        watchedTime = 0L
        if (!complete)
            watchedTimeAccum = 0L
    }

    fun resetStartVideo() {
        metadata.startVideo = 0L
    }

    /**
     * A start position equal to the duration means the video was left at its end, so it is rewound
     * to 0; any other position, including one past the duration, is kept.
     */
    fun resetStartIfComplete() {
        if (metadata.startVideo == metadata.duration) {
            resetStartVideo()
        }
    }

    /**
     * A result for another video is ignored, so one result can be offered to every item in a list
     * and only the matching content id takes it.
     */
    fun applyCollectResult(result: CollectResult) {
        if (contentId == result.id) {
            metadata.reactions = result.reactions
        }
    }


    class Content : AbstractObject() {
        @SerializedName("id")
        var id: Long = 0L
        @SerializedName("title")
        var title: String = ""
        @SerializedName("poster")
        var poster: Images? = null
        @SerializedName("preview")
        var preview: PreviewImages? = null
        @SerializedName("rating")
        var rating: Rating? = null
        @SerializedName("description")
        var description: String = ""
        @SerializedName("category")
        var category: String = ""
        @SerializedName("type")
        var type: String = ""
        @SerializedName("rightholder")
        var rightholder: String = ""
        @SerializedName("rightholder_id")
        var rightholderId: Int = 0
        @SerializedName("pixel")
        var pixel: Int = 0
        @SerializedName("external_links")
        var externalLinks: List<ExternalLink> = emptyList()
        @SerializedName("thumbnails")
        var thumbnails: List<Thumbnail> = emptyList()
        @SerializedName("age_restrict")
        var ageRestrict: String = ""
        @SerializedName("related_videos")
        var relatedVideos: MutableList<RelatedVideo> = mutableListOf()
    }

    class Rating : AbstractObject() {
        @SerializedName("imdb")
        var imdb: Int = 0
        @SerializedName("mail")
        var mail: Int = 0
    }

    class ExternalLink : AbstractObject() {
        @SerializedName("name")
        var name: String = ""
        @SerializedName("title")
        var title: String = ""
        @SerializedName("link")
        var link: String = ""
        companion object
    }

    class Metadata : AbstractObject() {
        // The names screens read the favourite and discommend flags under.
        val isBookmarked: Boolean get() = isFavorite
        val isDisliked: Boolean get() = isDiscommend

        @SerializedName("duration")
        var duration: Long = 0L
        @SerializedName("duration_ms")
        var durationInMillis: Long = 0L
        @SerializedName("start_video")
        var startVideo: Long = 0L
        @SerializedName("manifest_url")
        var manifestUrl: String = ""
        @SerializedName("personal_rating")
        var rating = 0
        @SerializedName("is_favorite")
        var isFavorite = false
        @SerializedName("is_discommend")
        var isDiscommend = false
        @SerializedName("last_seen_at")
        var lastSeenAt = 0L
        @SerializedName("compatibility")
        var compatibility = 0
        /**
         * The declared type is a read-only List, so applyCollectResult replaces the whole list
         * rather than editing it.
         */
        @SerializedName("reactions")
        var reactions: List<Reaction> = mutableListOf()
        @SerializedName("pixel")
        var pixel: Pixel = Pixel()

        @SerializedName("partner_series_id")
        var partnerSeriesId: String = ""

        @SerializedName("partner_video_id")
        var partnerVideoId: String = ""

        @SerializedName("partner_season_id")
        var partnerSeasonId: String = ""

        // Ad targeting: the content name and the item's own segment; default_puid5 is the
        // fallback content name.
        @SerializedName("puid5")
        var puid5: String = ""

        @SerializedName("puid6")
        var puid6: String = ""

        @SerializedName("default_puid5")
        var defaultPuid5: String = ""

        @SerializedName("markup")
        var markup: List<Markup> = emptyList()
    }

    class Markup : AbstractObject() {

        @SerializedName("type")
        var type: String = ""

        @SerializedName("description")
        var description: String = ""

        @SerializedName("seek_from")
        var seekFrom: String = ""

        @SerializedName("timing_ms")
        var timingMs: Int = 0

        /**
         * A start marker counts timingMs from 0, an end marker counts back from the given
         * duration, and any other seekFrom yields -1. For example, duration 600000 with an end
         * marker of 45000 gives 555000.
         */
        fun resolvePosition(duration: Long): Long = when (seekFrom) {
                "start" -> timingMs.toLong()
                "end" -> duration - timingMs
                else -> -1L
            }

        /**
         * buildSegments uses these defaults when a range has only one of its markers: an opening
         * that starts at 0, and credits that end at the full duration.
         */
        companion object {
            fun createOpeningStart(): Markup =
                Markup().apply {
                    type = "opening_start"
                    seekFrom = "start"
                    timingMs = 0
                }
            fun createTitersEnd(): Markup =
                Markup().apply {
                    type = "titers_end"
                    seekFrom = "end"
                    timingMs = 0
                }
        }
    }

    class RelatedVideo : AbstractObject() {
        @SerializedName("type")
        var type: String = ""

        @SerializedName("video_id")
        var id: Long = 0

        /**
         * Equality also requires the base class equality, and hashCode mixes the same fields into
         * the base hash.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is RelatedVideo) return false
            if (!super.equals(other)) return false

            if (id != other.id) return false
            if (type != other.type) return false

            return true
        }

        override fun hashCode(): Int {
            var result = super.hashCode()
            result = 31 * result + id.hashCode()
            result = 31 * result + type.hashCode()
            return result
        }

        companion object
    }

    protected fun updateCachedTitle() { //not thread safe
        if (cachedTitle == null) {
            // The replace call removes every [DEMO] in the title, not only the leading one, and
            // trim drops the leftover space, so "[DEMO] Title" becomes "Title".
            hasDemoPrefix = content.title.startsWith("[DEMO]")
            cachedTitle = if (hasDemoPrefix)
                content.title.replace("[DEMO]", "").trim()
            else
                content.title
        }
    }

    /**
     * This reads durationInMillis, not the duration field.
     */
    val formattedDuration get() = formatShort(metadata.durationInMillis)

    companion object {
        // Both values are 60; the formatters use one as the modulus for minutes and the other as
        // the modulus for seconds.
        private val hourInMinutes: Long = TimeUnit.HOURS.toMinutes(1)
        private val hourInMinutesAlt: Long = TimeUnit.HOURS.toMinutes(1)

        protected fun getHourMinutes() = hourInMinutes
        protected fun getHourMinutesAlt() = hourInMinutesAlt

        // The hour part is left out under an hour, so 125000 ms gives 02:05. For 3723000 ms the
        // result is 1:02:03, because 62 minutes wrap to 02 and 3723 seconds wrap to 03.
        fun formatShort(millis: Long): String {
            val hours = TimeUnit.MILLISECONDS.toHours(millis)
            return (if (hours > 0) "$hours:" else "") + String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis) % getHourMinutes(),
                TimeUnit.MILLISECONDS.toSeconds(millis) % getHourMinutesAlt()
            )
        }

        // Hours are always printed and never wrapped, so 125000 ms gives 0:02:05 and 90000000 ms
        // gives 25:00:00.
        fun formatLong(millis: Long): String {
            return String.format(
                "%01d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) % getHourMinutes(),
                TimeUnit.MILLISECONDS.toSeconds(millis) % getHourMinutesAlt()
            )
        }
    }

    /**
     * Two items are equal when their content ids match, whatever their metadata, series or watch
     * state. Both items need content set first.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlaylistItem) return false
        return content.id == other.content.id
    }

    override fun hashCode(): Int {
        return content.id.hashCode()
    }

    class SeriesInfoShort : AbstractObject() {
        @SerializedName("id")
        var id = 0L
        @SerializedName("title")
        var title = ""
        @SerializedName("description")
        var description = ""
        @SerializedName("season_number")
        var seasonNumber = 0
        @SerializedName("episode")
        var episode = 0

        @SerializedName("meta")
        var meta: Meta? = null

        val episodeString get() = episode.toString()
    }

    class Meta : AbstractObject() {
        @SerializedName("partner_series_id")
        var partnerSeriesId: String = ""
    }

    /**
     * The result is null when there is no markup or when neither range can be formed. If several
     * markers share a type, the last one in the list wins.
     */
    fun buildSegments(serverType: Long?, duration: Long): MarkupRange? {
        val markupList = metadata.markup
        if (markupList.isEmpty()) return null

        var openingStartMarkup: Markup? = null
        var openingEndMarkup: Markup? = null
        var titersStartMarkup: Markup? = null
        var titersEndMarkup: Markup? = null

        for (markup in markupList) {
            when (markup.type) {
                "opening_start" -> openingStartMarkup = markup
                "opening_end" -> openingEndMarkup = markup
                "titers_start" -> titersStartMarkup = markup
                "titers_end" -> titersEndMarkup = markup
            }
        }

        // An opening exists only if there is an opening_end marker, and a missing start counts as
        // 0. For example, an end marker with seekFrom start and timingMs 90000 gives 0..90000.
        val opening: LongRange? = openingEndMarkup?.let { endMarkup ->
            val start = openingStartMarkup ?: Markup.createOpeningStart()
            val startPos = start.resolvePosition(duration)
            val endPos = endMarkup.resolvePosition(duration)
            LongRange(startPos, endPos)
        }

        // Credits exist only if there is a titers_start marker, and a missing end resolves to the
        // full duration.
        val closing: LongRange? = titersStartMarkup?.let { startMarkup ->
            val end = titersEndMarkup ?: Markup.createTitersEnd()
            val startPos = startMarkup.resolvePosition(duration)
            val endPos = end.resolvePosition(duration)
            LongRange(startPos, endPos)
        }

        if (opening == null && closing == null) return null

        return MarkupRange(
            contentId,
            opening,
            closing
        ).apply {
            // serverType must be non-null whenever a range is built, because a null here throws
            // NullPointerException.
            this.updateType(serverType!!)
        }
    }

}
