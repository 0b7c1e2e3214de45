/*
 * Buffers events in memory under one project and keeps one failed batch to merge into the next
 * drain.
 */
package ru.pelraro.channel.xray.delivery

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import ru.pelraro.channel.xray.event.BatchEvent
import ru.pelraro.channel.xray.event.EventBatch
import ru.pelraro.channel.xray.event.EventLog
import java.util.concurrent.CopyOnWriteArrayList

class InMemoryStorage(project: String) : EventStorage(project) {

    private val events = CopyOnWriteArrayList<BatchEvent>()
    private val gson: Gson = GsonBuilder().create()
    private var pending: EventBatch? = null

    /**
     * New events come first, then the restored batch's events. With pending [a, b] and events [c],
     * the batch holds [c, a, b] and gets a fresh batch timestamp.
     */
    @Synchronized
    override fun drain(): EventBatch {
        val events = events.toMutableList()
        this.events.clear()

        pending?.let {
            events.addAll(it.events)
            pending = null
        }

        return EventBatch(project, events)
    }

    @Synchronized
    override fun isEmpty() = events.isEmpty()

    @Synchronized
    override fun addEvent(
        name: String,
        params: Map<String, Any>,
        logName: String?,
        logParams: Map<String, String>
    ) {
        this.events.add(
            BatchEvent(name, copyParams(params), buildParams(logName, logParams))
        )
    }

    @Synchronized
    override fun restore(batch: EventBatch) {
        this.pending = batch
    }

    /**
     * Empty maps become null, so the payload field is left out of the JSON.
     */
    protected fun copyParams(p: Map<String, Any>) =
        if (p.isEmpty()) null else p

    /**
     * Yields an EventLog only when both a log name and entries exist; the map is encoded as a JSON
     * string in message.
     */
    protected fun buildParams(logName: String?, logParams: Map<String, String>) =
        if (logName.isNullOrEmpty() || logParams.isEmpty()) null
        else EventLog(logName, gson.toJson(logParams))
}
