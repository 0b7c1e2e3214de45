/*
 * Builds the OmicronConfig from two string resources, the app id and the URL. It also fixes the
 * release environment and the default update behaviour, and sets the listener that receives
 * retriever callbacks.
 */
package ru.pelraro.channel.businesslayer.providers

import android.content.Context
import java.util.concurrent.TimeUnit
import ru.pelraro.channel.businesslayer.R
import ru.pelraro.omicron.Environment
import ru.pelraro.omicron.OmicronConfig
import ru.pelraro.omicron.RetrieverListener
import ru.pelraro.omicron.UpdateBehaviour

class OmicronConfigFactory {

    fun buildConfig(context: Context, analyticsHandler: RetrieverListener): OmicronConfig {
        val builder = OmicronConfig.OmicronConfigBuilder()

        return builder
            .setAppId(context.getString(R.string.my_tracker_id))
            .setUrl(context.getString(R.string.omicron_url))
            .setEnvironment(Environment.RELEASE)
            .setCacheTtlMinutes(TimeUnit.HOURS.toMinutes(4).toInt())
            .setUpdateBehaviour(UpdateBehaviour.DEFAULT)
            .setListener(analyticsHandler)
            .build()
    }
}
