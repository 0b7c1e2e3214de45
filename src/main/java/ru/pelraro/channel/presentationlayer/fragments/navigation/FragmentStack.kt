package ru.pelraro.channel.presentationlayer.fragments.navigation

import ru.pelraro.channel.presentationlayer.fragments.AbstractFragment
import java.io.Serializable
import java.util.LinkedList

class FragmentStack {
    val entries = LinkedList<Entry>()

    /**
     * Removing first keeps each entry instance in the list at most once; the last element is the
     * top.
     */
    fun bringToTop(entry: Entry) {
        entries.remove(entry)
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
