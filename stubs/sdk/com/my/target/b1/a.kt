/*
 * Stands in for the myTarget SDK's in-stream ad (com.my.target:mytarget-sdk, served by no registry),
 * under the obfuscated names the app calls: b1.a = the in-stream ad, a.b = its banner, a.c = its
 * listener. g() loads the slot's ad breaks from the ad server (the string setting
 * "mytarget_ads_host": the stub server's GET /ads/instream here); m(), b(point) and l() then play
 * the pre-roll, the midroll at that point or the post-roll: its banners one after another on a clock
 * of the main looper, reporting the time left, banner start and completion, and the break's end.
 * With the default player (n()), banner is that player while a banner is on screen, and its view
 * shows the banner's caption.
 */
package com.my.target.b1

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

class a(private val slotId: Int, private val context: Context) {

    /** A banner: a = skippable, b = seconds before it may be skipped, c = call-to-action caption. */
    class b(@JvmField val a: Boolean, @JvmField val b: Float, @JvmField val c: String, val duration: Float, val url: String?)

    interface c {
        fun a(ad: a)
        fun a(reason: String, ad: a)
        fun b(reason: String, ad: a)
        fun c(reason: String, ad: a)
        fun d(ad: a, banner: b)
        fun c(ad: a, banner: b)
        fun a(ad: a, banner: b)
        fun b(ad: a, banner: b)
        /** The time left of the current banner and its duration, in seconds. */
        fun a(timeLeft: Float, duration: Float, ad: a)
    }

    /** Custom targeting parameters, sent with the load request. */
    class Params {
        val values = LinkedHashMap<String, String>()
        fun b(key: String, value: String) { values[key] = value }
        fun a(userId: Int) { values["uid"] = userId.toString() }
    }

    /** The ad's video player: it follows the break's pause, resume and volume, and shows the banner. */
    inner class Player {
        val view: android.widget.TextView = android.widget.TextView(context)
        var volume = 1f
            private set
        fun g() = this@a.h()
        fun h() = this@a.i()
        fun setVolume(volume: Float) { this.volume = volume }
    }

    private val params = Params()
    private val handler = Handler(Looper.getMainLooper())
    private var listener: c? = null
    private var defaultPlayer: Player? = null
    private var videoDuration = 0f
    private var midpointPercents = FloatArray(0)
    private var breaks: Map<String, List<b>>? = null
    private var queue: MutableList<b> = mutableListOf()
    private var destroyed = false
    var muted = false
        private set
    /** The banner on screen, or null between breaks. */
    private var current: b? = null

    /** The player showing the banner on screen, or null between breaks. */
    val banner: Player? get() = defaultPlayer?.takeIf { current != null }
    private var elapsed = 0f
    private var paused = false
    private val tick = object : Runnable {
        override fun run() {
            val banner = current ?: return
            if (!paused) elapsed += TICK_MS / 1000f
            listener?.a(maxOf(0f, banner.duration - elapsed), banner.duration, this@a)
            if (elapsed >= banner.duration) nextBanner() else handler.postDelayed(this, TICK_MS)
        }
    }

    fun a(): Params = params

    fun n() { defaultPlayer = Player() }

    fun e(): Player? = defaultPlayer

    fun a(listener: c) { this.listener = listener }

    /** Midroll points in seconds of the content, known once the ad is loaded. */
    fun d(): FloatArray = FloatArray(midpointPercents.size) { midpointPercents[it] * videoDuration / 100f }

    fun a(videoDuration: Float) { this.videoDuration = videoDuration }

    fun g() {
        val host = context.getString(context.resources.getIdentifier("mytarget_ads_host", "string", context.packageName))
        val url = Uri.parse(host).buildUpon().appendPath("ads").appendPath("instream")
            .appendQueryParameter("slot", slotId.toString())
        params.values.forEach { (k, v) -> url.appendQueryParameter(k, v) }
        loader.execute {
            val result = try {
                val connection = URL(url.build().toString()).openConnection() as HttpURLConnection
                try {
                    if (connection.responseCode != 200) "HTTP ${connection.responseCode}"
                    else JSONObject(connection.inputStream.bufferedReader().readText())
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                e.toString()
            }
            handler.post { if (!destroyed) onLoaded(result) }
        }
    }

    private fun onLoaded(result: Any) {
        if (result !is JSONObject) return listener?.b(result.toString(), this) ?: Unit
        fun banners(array: JSONArray?) = (0 until (array?.length() ?: 0)).map { i ->
            val json = array!!.getJSONObject(i)
            b(json.optBoolean("allow_close"), json.optDouble("allow_close_delay", 0.0).toFloat(),
                json.optString("cta_text"), json.getDouble("duration").toFloat(), json.optString("url", null))
        }
        val loaded = HashMap<String, List<b>>()
        loaded["preroll"] = banners(result.optJSONArray("preroll"))
        loaded["postroll"] = banners(result.optJSONArray("postroll"))
        val midrolls = result.optJSONArray("midroll") ?: JSONArray()
        midpointPercents = FloatArray(midrolls.length()) { midrolls.getJSONObject(it).getDouble("point").toFloat() }
        for (i in 0 until midrolls.length()) loaded["midroll$i"] = banners(midrolls.getJSONObject(i).optJSONArray("banners"))
        breaks = loaded
        if (loaded.values.all { it.isEmpty() }) listener?.a("No ad", this) else listener?.a(this)
    }

    fun m() = start("preroll")

    fun l() = start("postroll")

    /** Starts the midroll whose point (in seconds of the content) is the given one. */
    fun b(point: Float) {
        val index = d().indexOfFirst { Math.abs(it - point) < 0.5f }
        start(if (index < 0) "none" else "midroll$index")
    }

    private fun start(name: String) {
        val breaks = breaks ?: return listener?.b("Ad is not loaded", this) ?: Unit
        handler.removeCallbacks(tick)
        queue = breaks[name].orEmpty().toMutableList()
        current = null
        nextBanner()
    }

    private fun nextBanner() {
        handler.removeCallbacks(tick)
        current?.let { done -> current = null; listener?.c(this, done) }
        if (queue.isEmpty()) return listener?.c("Ad break completed", this) ?: Unit
        val next = queue.removeAt(0)
        current = next
        defaultPlayer?.view?.text = next.c
        elapsed = 0f
        paused = false
        listener?.d(this, next)
        handler.postDelayed(tick, TICK_MS)
    }

    fun h() {
        val banner = current ?: return
        // a paused banner's clock stops: no time-left reports until it resumes
        if (!paused) { paused = true; handler.removeCallbacks(tick); listener?.a(this, banner) }
    }

    fun i() {
        val banner = current ?: return
        if (paused) { paused = false; handler.postDelayed(tick, TICK_MS); listener?.b(this, banner) }
    }

    /** Skips the banner on screen, once its skip delay has passed. */
    fun skipBanner() {
        val banner = current ?: return
        if (banner.a && elapsed >= banner.b) nextBanner()
    }

    /** A click opens the banner's link. */
    fun f() {
        val url = current?.url ?: return
        context.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url))
            .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun j() { muted = true }

    fun k() { muted = false }

    fun b() {
        destroyed = true
        handler.removeCallbacks(tick)
        queue.clear()
        current = null
        listener = null
    }

    companion object {
        private const val TICK_MS = 200L
        private val loader = Executors.newSingleThreadExecutor { Thread(it, "instream-ad-loader").apply { isDaemon = true } }
    }
}
