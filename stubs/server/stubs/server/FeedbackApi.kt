/*
 * Stands in for the feedback server (R.string.feedback_host) in runs and tests: POST
 * /smotri/support?need_json=1 takes a report either as multipart parts (fb.message,
 * fb.communication_email, fb.user_name, fb.attachements_count and one fb.attachement part per file)
 * or as the query fields fb.message and fb.communication_email. Each report is kept with its fields
 * and attachments, so a test can read what arrived; the answer is the {"status": "ok"} the app parses.
 */
package stubs.server

import java.util.concurrent.CopyOnWriteArrayList

class FeedbackApi : StubApi {
    class Attachment(val fileName: String, val type: String?, val bytes: ByteArray)
    class Report(val fields: Map<String, String>, val attachments: List<Attachment>)

    /** Every report received, oldest first. */
    val reports = CopyOnWriteArrayList<Report>()

    override fun register(server: StubServer) {
        server.route("POST", "/smotri/support") { r ->
            val type = r.header("content-type").orEmpty()
            val report = if (type.startsWith("multipart/")) parseMultipart(type, r.raw) else Report(r.query - "need_json", emptyList())
            if (report.fields["fb.message"].isNullOrBlank()) {
                server.json(mapOf("status" to "error", "error" to "fb.message is required"), 400)
            } else {
                reports += report
                server.json(mapOf("status" to "ok"))
            }
        }
    }

    private fun parseMultipart(type: String, body: ByteArray): Report {
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(type)?.groupValues?.get(1)
            ?: throw IllegalArgumentException("no boundary in $type")
        val latin = String(body, Charsets.ISO_8859_1) // one char a byte, so offsets are byte offsets
        val fields = linkedMapOf<String, String>()
        val attachments = mutableListOf<Attachment>()
        for (part in latin.split("--$boundary").drop(1)) {
            if (part.startsWith("--")) break
            val split = part.indexOf("\r\n\r\n")
            if (split < 0) continue
            val head = part.substring(0, split)
            val content = part.substring(split + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (fileName != null) {
                attachments += Attachment(fileName, Regex("(?i)content-type: *([^\r\n]+)").find(head)?.groupValues?.get(1), content)
            } else {
                fields[name] = String(content, Charsets.UTF_8)
            }
        }
        return Report(fields, attachments)
    }
}
