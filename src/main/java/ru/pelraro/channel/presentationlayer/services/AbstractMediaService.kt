/*
 * Base media browser service that builds its view model once, on first use through
 * createViewModel, and serves only binds made with the media browser action.
 */
package ru.pelraro.channel.presentationlayer.services

import android.content.Intent
import android.os.IBinder
import androidx.media.MediaBrowserServiceCompat
import ru.pelraro.channel.presentationlayer.models.AbstractViewModel

abstract class AbstractMediaService<VM : AbstractViewModel> : MediaBrowserServiceCompat() {

    protected abstract fun createViewModel(): VM

    protected fun requireViewModel(): VM = mViewModel

    protected val mViewModel: VM by lazy {
        createViewModel()
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Any other action, or a null intent, gets no binder.
        return when (intent?.action) {
            MediaBrowserServiceCompat.SERVICE_INTERFACE -> super.onBind(intent)
            else -> null
        }
    }
}
