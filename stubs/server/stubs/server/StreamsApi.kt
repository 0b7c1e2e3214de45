/*
 * Stands in for the video stream host (the manifest_url of each catalogue video, /streams/{id}/…)
 * in runs and tests: every video of stubs/data/catalogue.json gets the HLS media playlist
 * stubs/data/streams/index.m3u8 and its short MPEG-TS segments (a generated test pattern, H.264);
 * an id the catalogue lacks, or a file the stream lacks, answers 404.
 */
package stubs.server

import java.io.File

class StreamsApi : StubApi {
    override fun register(server: StubServer) {
        val dir = File(StubServer.dataDir, "streams")
        val ids = server.data("catalogue.json").asJsonObject.getAsJsonArray("videos").map { it.asJsonObject["id"].asLong }.toSet()
        server.route("GET", "/streams/(\\d+)/([\\w.]+)") { r ->
            val file = File(dir, r.match.groupValues[2])
            if (r.match.groupValues[1].toLong() !in ids || !file.isFile) return@route StubResponse(404, "", "text/plain")
            val type = if (file.name.endsWith(".m3u8")) "application/vnd.apple.mpegurl" else "video/mp2t"
            StubResponse(200, "", type, bytes = file.readBytes())
        }
    }
}
