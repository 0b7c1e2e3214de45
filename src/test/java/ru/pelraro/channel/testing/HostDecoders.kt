package ru.pelraro.channel.testing

import android.media.MediaCodecInfo
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import java.time.Duration

/**
 * The device's part under Robolectric: an H.264 decoder in the codec list (Robolectric's shadow
 * codec passes each access unit through), so the player's own renderers run on the stub streams.
 */
object HostDecoders {
    private const val NAME = "host.avc.decoder"

    fun register() {
        val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
            .setProfileLevels(arrayOf(CodecProfileLevel().apply {
                profile = CodecProfileLevel.AVCProfileHigh; level = CodecProfileLevel.AVCLevel51 }))
            .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
            .build()
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(NAME).setCapabilities(capabilities).build())
        ShadowMediaCodec.addDecoder(NAME, ShadowMediaCodec.CodecConfig(200_000, 200_000) { input, output -> output.put(input) })
    }
}

/**
 * Runs the main looper (and with it Robolectric's clock, which the player's threads follow) in
 * steps until the condition holds; false when it doesn't within the timeout (real time).
 */
fun runUntil(timeoutMs: Long = 10_000, stepMs: Long = 50, condition: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        if (System.currentTimeMillis() > deadline) return false
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
        // the player's loading and playback threads run in real time: give them a turn
        Thread.sleep(2)
    }
    return true
}

/**
 * Runs the main looper's due tasks (the clock stays) in real time until the condition holds;
 * fails naming what it waited for when it doesn't within the timeout.
 */
fun awaitMain(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Observes data and, as awaitMain does, waits until its value meets the condition; returns it. */
fun <T> awaitValue(what: String, data: androidx.lifecycle.LiveData<T>, condition: (T) -> Boolean): T {
    data.observeForever { }
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        data.value?.let { if (condition(it)) return it }
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what: ${data.value}")
        Thread.sleep(20)
    }
}
