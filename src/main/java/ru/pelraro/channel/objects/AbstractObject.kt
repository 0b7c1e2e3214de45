package ru.pelraro.channel.objects

import java.io.Serializable

/**
 * Base of the app's data objects. Serializable, so ObjectCopier can deep-copy any of them.
 */
open class AbstractObject : Serializable

/**
 * A deep copy through ObjectCopier, or null when the copy fails.
 */
fun <T : AbstractObject> T.deepCopy(): T? = ObjectCopier.deepCopy(this)
