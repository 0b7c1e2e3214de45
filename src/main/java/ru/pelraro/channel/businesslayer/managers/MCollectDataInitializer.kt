/*
 * A factory object whose every invocation creates a new ValueLiveData holding null.
 */
package ru.pelraro.channel.businesslayer.managers

import ru.pelraro.channel.businesslayer.livedata.ValueLiveData
import ru.pelraro.channel.objects.video.CollectResult

internal object MCollectDataInitializer : Function0<ValueLiveData<CollectResult?>>  {
    override fun invoke(): ValueLiveData<CollectResult?> = ValueLiveData(null)
}
