package ru.pelraro.channel.businesslayer.providers

import android.content.Context
import java.util.concurrent.TimeUnit
import ru.pelraro.channel.businesslayer.R
import ru.pelraro.omicron.OmicronConfig
import ru.pelraro.omicron.UpdateBehaviour
import ru.pelraro.omicron.e_2
import ru.pelraro.omicron.k

class OmicronConfigFactory {

    fun buildConfig(context: Context, analyticsHandler: e_2): OmicronConfig {
        val builder = OmicronConfig.Builder()

        return builder
            .a(context.getString(R.string.my_tracker_id))
            .a(k.a)
            .a(TimeUnit.HOURS.toMinutes(4).toInt())
            .a(UpdateBehaviour.DEFAULT)
            .a(analyticsHandler)
            .build()
    }
}
