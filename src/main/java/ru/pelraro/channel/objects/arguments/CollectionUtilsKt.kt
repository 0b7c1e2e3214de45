package ru.pelraro.channel.objects.arguments

// Returns the mapped value, or the default when the key is absent or maps to null.
fun <K, V> Map<K, V>.getOrDefault(key: K, default: V) : V = this.get(key) ?: default

// Pairs the receiver with the enum's ordinal, or -1 when there is no enum.
fun <A> A.pairWithOrdinal(e: Enum<*>?) = Pair(this, e?.ordinal ?: -1)
