/*
 * Pairs data with an index; cells with equal data match regardless of index, null data hashing to
 * 0.
 */
package ru.pelraro.channel.objects

open class Cell<out T>(private val index: Int, val data: T) : AbstractObject() {

    override fun equals(other: Any?) = super.equals(other) || other is Cell<*> && other.data == data

    override fun hashCode(): Int {
        return data?.hashCode() ?: 0
    }
}
