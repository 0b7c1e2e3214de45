/*
 * Contract for the event buffer that the timer drains: addEvent queues an event, drain empties the
 * buffer into a batch, and restore hands a failed batch back.
 */
package ru.pelraro.channel.xray.delivery

import ru.pelraro.channel.xray.event.EventBatch

abstract class EventStorage(protected val project: String) {

    abstract fun drain(): EventBatch

    abstract fun addEvent(name: String, params: Map<String, Any>, logName: String?, logParams: Map<String, String>)

    abstract fun restore(batch: EventBatch)

    abstract fun isEmpty(): Boolean
}
