/*
 * Wraps an inflated player screen and exposes four of its child views, each looked up by id on
 * first use and then cached. Callers attach or detach a Player, show or hide the buffering view,
 * and show or hide a fixed error message.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView

import ru.pelraro.channel.presentationlayer.StringResources
import ru.pelraro.channel.presentationlayer.ViewIds

class PlayerLayout  constructor(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {


    /**
     * Lazy lookups must first run after the children are inflated, and the !! throws if an id is
     * missing from the layout.
     */
    val player by lazy {
        findViewById<PlayerView>(ViewIds.player)!!
    }
    val buffer by lazy {
        findViewById<View>(ViewIds.buffer)!!
    }
    val advertisePlaceholder by lazy {
        findViewById<ViewGroup>(ViewIds.advertise_placeholder)!!
    }
    val mError by lazy {
        findViewById<TextView>(ViewIds.error)!!
    }

    fun setPlayer(exoPlayer: Player?) {
        player.player = exoPlayer
        // Focus is requested only on attach, so passing null leaves focus where it was.
        if (exoPlayer != null) {
            player.requestFocus()
        }
    }


    fun setError(e: Throwable?) {
        // The shown text is the same string resource for any throwable, and a null error clears
        // the text and hides the view.
        mError.setText(e?.let { mError.resources.getString(StringResources.text_video_player_error) })
        mError.isVisible = e != null
    }

    fun setPlayerBuffer(visible: Boolean) {
        buffer.isVisible = visible
    }

    companion object

}
