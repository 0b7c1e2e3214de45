package ru.pelraro.channel.presentationlayer.fragments.navigation

import ru.pelraro.channel.presentationlayer.fragments.AbstractFragment
import java.io.Serializable
import java.util.LinkedList

class FragmentStack {
    val entries = LinkedList<Entry>()

    /**
     * The last element is the top. An entry navigated to again stands at each of its positions,
     * as NavController's back stack has it, and its fragment is shared.
     */
    fun push(entry: Entry) {
        entries.add(entry)
    }

    fun peekTop(): Entry = entries.last

    /**
     * Throws on an empty stack, because pollLast then returns null.
     */
    fun popTop(): Entry = entries.pollLast()!!

    fun popBottom(): Entry = entries.pollFirst()!!

    fun size(): Int = entries.size

    fun peekBottom(): Entry = entries.first

    fun findByClassName(className: String): Entry? = entries.find { it.className == className }

    class Entry(
        val id: Int,
        @Transient var fragment: AbstractFragment?,
        val className: String,
        val tag: String,
    ) : Serializable
}
