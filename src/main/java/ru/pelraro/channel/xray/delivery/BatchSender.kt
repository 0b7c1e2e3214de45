/*
 * Base for delivering one EventBatch to the URL given at construction; send may throw IOException.
 */
package ru.pelraro.channel.xray.delivery

import ru.pelraro.channel.xray.event.EventBatch
import java.io.IOException

abstract class BatchSender(protected val batchUrl: String) {

    @Throws(IOException::class)
    abstract fun send(batch: EventBatch)
}
