/*
 * A factory object whose every invocation creates a new MutableLiveData with no value set.
 */
package ru.pelraro.channel.businesslayer.managers

import androidx.lifecycle.MutableLiveData
import ru.pelraro.channel.objects.video.PlaylistItem

internal object VideoDataInitializer : Function0<MutableLiveData<PlaylistItem>> {
    override fun invoke(): MutableLiveData<PlaylistItem> = MutableLiveData()
}
