package ru.pelraro.channel.objects.deeplinks

import android.net.Uri

import ru.pelraro.channel.objects.AbstractObject

data class Deeplink(private val type: String,
                    val uri: String = "",
                    val segments: List<String> = listOf(),
                    private val params: Map<String, String> = mapOf(),
                    private val error: String? = null) : AbstractObject() {

    fun getSegment(pos: Int): String? {
        return segments.getOrNull(pos)
    }

    fun getParam(key: String): String? {
        return params[key]
    }

    /**
     * A missing, blank or non-numeric value gives null; channelId=42 gives 42, channelId=abc gives
     * null.
     */
    fun getLongParam(key: String): Long? {
        return params[key].parseLongOrNull()
    }

    fun isScreen(): Boolean {
        return type == TYPE_SCREEN
    }

    fun getFirstSegment(): String? {
        return getSegment(0)
    }

    companion object factory {

        private const val TYPE_SCREEN = "screen"

        private const val DEEPLINK_TYPE_ERROR = "error"
        private const val DEEPLINK_TYPE_NONE = "none"

        const val PARAM_CHANNEL_ID = "channelId"
        const val PARAM_SERIES_ID = "seriesId"

        fun fromUri(uri: Uri, newScheme: String? = null): Deeplink {
            val normalized: Uri = when (uri.scheme) {
                "http",
                "https" -> normalizeUri(uri, newScheme)
                else -> uri
            }

            // A repeated key keeps only the value getQueryParameter returns, the first one.
            val params = HashMap<String, String>().apply {
                normalized.queryParameterNames.forEach { name ->
                    normalized.getQueryParameter(name)?.also { value ->
                        put(name, value)
                    }
                }
            }
            val segments = ArrayList<String>(normalized.pathSegments)
            val type = when {
                !isValid(uri) -> DEEPLINK_TYPE_ERROR
                // A uri without a host gets type none; a normalized web link gets screen.
                normalized.host == null -> DEEPLINK_TYPE_NONE
                else -> normalized.host!!
            }

            return Deeplink(
                    type,
                    normalized.toString(),
                    segments,
                    params
            )
        }

        fun normalizeUri(uri: Uri, newScheme: String?): Uri {
            if (newScheme == null) {
                return uri
            }

            val builder = Uri.Builder()
                    .scheme(newScheme)
                    .authority(TYPE_SCREEN)

            val segments = uri.pathSegments

            val params = HashMap<String, String>().apply {
                uri.queryParameterNames.forEach { name ->
                    uri.getQueryParameter(name)?.also { value ->
                        put(name, value)
                    }
                }
            }

            // channelId wins over seriesId: ?channelId=7 gives screen/channel/7 and drops the path
            // and every other parameter.
            if (params.containsKey(PARAM_CHANNEL_ID)) {
                builder.appendPath("channel")
                builder.appendPath(params[PARAM_CHANNEL_ID])
            } else if (params.containsKey(PARAM_SERIES_ID)) {

                // The video id is the second path segment, so /show/55?seriesId=3 becomes
                // screen/watch/55?seriesId=3; with fewer than two segments it is 0.
                val videoId = if (1 <= segments.lastIndex) {
                    segments[1]
                } else {
                    "0"
                }

                builder.apply {
                    appendPath("watch")
                    appendPath(videoId)
                    appendQueryParameter(PARAM_SERIES_ID, params[PARAM_SERIES_ID])
                }
            } else {
                // Otherwise path and parameters are copied as they are, though HashMap iteration
                // may change the order of the query parameters.
                uri.pathSegments.forEach { segment ->
                    builder.appendPath(segment)
                }

                params.entries.forEach { (key, value) ->
                    builder.appendQueryParameter(key, value)
                }
            }

            return builder.build()
        }

        /**
         * Only watch and channel need an id segment: /watch alone is invalid, while an empty path
         * or any other first segment passes.
         */
        fun isValid(uri: Uri): Boolean {
            if (uri.pathSegments.size > 0) {
                return when (uri.pathSegments[0]) {
                    "watch" -> uri.pathSegments.size >= 2
                    "channel" -> uri.pathSegments.size >= 2
                    else -> true
                }
            }

            return true
        }

        /**
         * No scheme is added; id 5 gives screen/watch/5.
         */
        fun watchPath(id: Long): String {
            return String.format("%s/watch/%s", TYPE_SCREEN, id)
        }

        fun channelPath(id: Long): String {
            return String.format("%s/channel/%s", TYPE_SCREEN, id)
        }

        fun buildReviewUri(scheme: String): Uri {
            return Uri.Builder()
                    .scheme(scheme)
                    .authority(TYPE_SCREEN)
                    .appendPath("review")
                    .build()
        }

        /**
         * Null or blank returns null before parsing; a parse failure prints its stack trace and
         * returns null.
         */
        fun String?.parseLongOrNull(): Long? {
            return try {
                when (this == null || this.isBlank()) {
                    true -> null
                    false -> this.toLong()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }

    }
}
