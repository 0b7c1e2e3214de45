package ru.pelraro.channel.objects

import ru.pelraro.channel.objects.arguments.pairWithOrdinal

/**
 * A bundle argument that carries an enum as its ordinal, read back with getInt.
 */
object EnumArgument {
    fun of(key: String, value: Enum<*>?) = key.pairWithOrdinal(value)
}
