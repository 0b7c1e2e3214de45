/*
 * Holds a batch of client events together with device, session and current-video identifiers, with
 * JSON names given through Gson annotations. Each Event carries a type string, an optional data
 * payload, a VideoInfo, a Pixel and a creation time in whole seconds. Payloads come from the
 * closed EventPayload family and are passed in as the data argument. VideoInfo values are built by
 * its factory from an EfirChannel. Events can be ordered through their compareTo.
 */
package ru.pelraro.channel.objects

import com.google.gson.annotations.SerializedName
import java.util.concurrent.TimeUnit

class ClientData {

    /**
     * These three lateinit fields must be assigned before Kotlin code reads them; reading one
     * earlier throws UninitializedPropertyAccessException.
     */
    @SerializedName("device_id")
    lateinit var deviceId: String
    @SerializedName("session_id")
    lateinit var sessionId: String
    @SerializedName("events")
    lateinit var events: List<Event>
    /**
     * This field is nullable and has no getter: setCurrentVideoId may store null, and until it is
     * called the value stays 0.
     */
    @SerializedName("current_video_id")
    private var currentVideoId: Long? = 0L

    fun setCurrentVideoId(currentVideoId: Long?) {
        this.currentVideoId = currentVideoId
    }

    /**
     * Constant names are used verbatim as the event type string, so Types.ad_click yields
     * "ad_click", and renaming a constant changes that string.
     */
    enum class Types {
        video_time, volume_change, next_click, prev_click, swipe, discommend, video_click,
        video_in_viewport, reaction, start, play_status, player_hit, player_in_viewport,
        ad_start, ad_watch, ad_finish, ad_pause, ad_sound, ad_click, ad_pass, ad_request
    }

    /**
     * The fields are private with no getters, so only compareTo reads them in code; they otherwise
     * reach the outside only through reflective serialisation.
     */
    class Event : Comparable<Event> {

        @SerializedName("type")
        private val type: String
        @SerializedName("data")
        private val data: Any?
        @SerializedName("timestamp")
        private val timestamp: Long = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        @SerializedName("video")
        private val video: VideoInfo?
        @SerializedName("pixel")
        private val pixel: Pixel

        /**
         * This is the shortest form: there is no payload, so data is null.
         */
        constructor(type: Types, video: VideoInfo?, pixel: Pixel) : this(type, null, video, pixel) {}

        /**
         * Converts the enum to its name and delegates to the String constructor, where every
         * constructor ends.
         */
        constructor(type: Types, data: Any?, video: VideoInfo?, pixel: Pixel) : this(type.name, data, video, pixel) {}

        /**
         * Accepts any type string, including ones outside Types. The timestamp is not a parameter;
         * its initializer takes the current time, cut to whole seconds, when the object is built.
         */
        constructor(type: String, data: Any?, video: VideoInfo?, pixel: Pixel) {
            this.type = type
            this.data = data
            this.video = video
            this.pixel = pixel
        }

        // Newer events come first
        override fun compareTo(other: Event): Int {
            // Timestamps are whole seconds, so events created within the same second compare as 0.
            // For example, this at 100 and other at 105 gives a result of 5 and a return of 1, so
            // this sorts after the newer event.
            val result = other.timestamp - timestamp
            // Maps the Long difference to -1, 0 or 1 rather than converting it to Int, because a
            // conversion would drop the high bits and could flip the sign.
            return when {
                result > 0 -> 1
                result < 0 -> -1
                else -> 0
            }
        }
    }

    /**
     * The private constructor lets only the classes nested here extend it, so the payload kinds
     * are fixed to the five below.
     */
    abstract class EventPayload private constructor() {

        class VolumePayload(@SerializedName("level")
                            val level: Int?) : EventPayload() {

            /**
             * Gives value equality on level, with two null levels counting as equal.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is VolumePayload) return false
                return level == other.level
            }

            override fun hashCode(): Int {
                // A null level hashes to 0, so equal payloads always hash alike.
                val result = level?.hashCode() ?: 0
                return result
            }

            override fun toString(): String {
                return "VolumePayload(level=$level)"
            }

        }

        /**
         * Carries only a video id; equality and hash follow videoId alone.
         */
        class VideoIdPayload(@SerializedName("video_id")
                             val videoId: Long?) : EventPayload() {

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is VideoIdPayload) return false
                return videoId == other.videoId
            }

            override fun hashCode(): Int {
                val result = videoId?.hashCode() ?: 0
                return result
            }

            override fun toString(): String {
                return "VideoIdPayload(videoId=$videoId)"
            }

        }

        class BlockPayload(
                @SerializedName("video_id")
                val videoId: Long?,
                @SerializedName("screen")
                val screen: String?,
                @SerializedName("block")
                val block: String?) : EventPayload() {

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is BlockPayload) return false
                return videoId == other.videoId && screen == other.screen && block == other.block
            }

            override fun hashCode(): Int {
                // Uses a 31-multiplier fold with null taken as 0. For example, videoId 1 with null
                // screen and block goes 1, then 31, then 961.
                var result = videoId?.hashCode() ?: 0
                result = 31 * result + (screen?.hashCode() ?: 0)
                result = 31 * result + (block?.hashCode() ?: 0)
                return result
            }

            override fun toString(): String {
                return "BlockPayload(videoId=$videoId, screen=$screen, block=$block)"
            }

        }

        /**
         * Equality compares status, adShow and byHuman together, with null matching null in each.
         */
        class StatusAdPayload(
                @SerializedName("status")
                val status: Int?,
                @SerializedName("ad_show")
                val adShow: Int?,
                @SerializedName("by_human")
                val byHuman: Int?) : EventPayload() {

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is StatusAdPayload) return false
                return status == other.status && adShow == other.adShow && byHuman == other.byHuman
            }

            override fun hashCode(): Int {
                var result = status?.hashCode() ?: 0
                result = 31 * result + (adShow?.hashCode() ?: 0)
                result = 31 * result + (byHuman?.hashCode() ?: 0)
                return result
            }

            override fun toString(): String {
                return "StatusAdPayload(status=$status, adShow=$adShow, byHuman=$byHuman)"
            }
        }

        class AdPayload(
                @SerializedName("ad_watch_duration")
                val adWatchDuration: Long?,
                @SerializedName("ad_watch_percent")
                val adWatchPercent: Int?,
                @SerializedName("banner_id")
                val bannerId: Int?,
                @SerializedName("pad_id")
                val padId: Int?,
                @SerializedName("slot_id")
                val slotId: Int?,
                @SerializedName("status")
                val status: Int?,
                @SerializedName("by_human")
                val byHuman: Int?) : EventPayload() {

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is AdPayload) return false
                return adWatchDuration == other.adWatchDuration && adWatchPercent == other.adWatchPercent && bannerId == other.bannerId && padId == other.padId && slotId == other.slotId && status == other.status && byHuman == other.byHuman
            }

            override fun hashCode(): Int {
                // Folds the same seven fields that equals compares, in declaration order, so
                // payloads that are equal always get the same hash.
                var result = adWatchDuration?.hashCode() ?: 0
                result = 31 * result + (adWatchPercent?.hashCode() ?: 0)
                result = 31 * result + (bannerId?.hashCode() ?: 0)
                result = 31 * result + (padId?.hashCode() ?: 0)
                result = 31 * result + (slotId?.hashCode() ?: 0)
                result = 31 * result + (status?.hashCode() ?: 0)
                result = 31 * result + (byHuman?.hashCode() ?: 0)
                return result
            }

            override fun toString(): String {
                return "AdPayload(adWatchDuration=$adWatchDuration, adWatchPercent=$adWatchPercent, bannerId=$bannerId, padId=$padId, slotId=$slotId, status=$status, byHuman=$byHuman)"
            }
        }
    }

    /**
     * The constructor is internal, so code outside the module must use the factory. All seven
     * fields take part in equals, hashCode and toString.
     */
    class VideoInfo
    internal constructor(
            @SerializedName("view_id")
            private val viewId: Long,
            @SerializedName("id")
            private val videoId: Long,
            @SerializedName("external_id")
            private val externalVideoId: Long,
            @SerializedName("video_time")
            private val videoTime: Long,
            @SerializedName("watch_time_accum")
            private val watchTimeAccum: Long,
            @SerializedName("duration")
            private val duration: Long,
            @SerializedName("state")
            private val state: Int) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is VideoInfo) return false
            return viewId == other.viewId && videoId == other.videoId && externalVideoId == other.externalVideoId && videoTime == other.videoTime && watchTimeAccum == other.watchTimeAccum && duration == other.duration && state == other.state
        }

        override fun hashCode(): Int {
            var result = viewId.hashCode()
            result = 31 * result + videoId.hashCode()
            result = 31 * result + externalVideoId.hashCode()
            result = 31 * result + videoTime.hashCode()
            result = 31 * result + watchTimeAccum.hashCode()
            result = 31 * result + duration.hashCode()
            // state is already an Int, so it is added directly without calling hashCode().
            result = 31 * result + state
            return result
        }

        override fun toString(): String {
            return "VideoInfo(viewId=$viewId, id=$videoId, externalVideoId=$externalVideoId, videoTime=$videoTime, watchTimeAccum=$watchTimeAccum, duration=$duration, state=$state)"
        }

        companion object VideoInfoFactory {

                /**
                 * Takes docId as the id and externalId from the channel, and sets the view id,
                 * video time, accumulated watch time and duration to 0. As a result, two VideoInfo
                 * objects built from the same channel and state are equal.
                 */
                fun create(efirChannel: EfirChannel, state: Int): VideoInfo {
                    return VideoInfo(
                            videoId = efirChannel.docId,
                            externalVideoId = efirChannel.externalId,
                            viewId = 0,
                            videoTime = 0,
                            watchTimeAccum = 0,
                            duration = 0,
                            state = state
                    )
            }
        }
    }

}
