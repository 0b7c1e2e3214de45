/*
 * Reports the music stream's current and maximum volume to a subclass whenever Settings.System
 * content changes.
 */
package ru.pelraro.channel.businesslayer.helpers

import android.content.Context
import android.media.AudioManager
import android.provider.Settings

abstract class VolumeObserver(context: Context) :
        SettingObserver(context, Settings.System.CONTENT_URI) {

    private val audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Fires for any system setting, not only volume, so onVolumeChanged may receive the same
     * numbers repeatedly.
     */
    override fun onChange(selfChange: Boolean) {
        onVolumeChanged(
                audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        )
    }

    abstract fun onVolumeChanged(volume: Int, maxVolume: Int)

}
