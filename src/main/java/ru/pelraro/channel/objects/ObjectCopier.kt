/*
 * Makes deep copies of AbstractObject instances by serializing them with Java serialization into
 * memory and reading them back, so the whole object graph must be serializable.
 */
package ru.pelraro.channel.objects

import java.io.Closeable
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import ru.pelraro.channel.misc.streams.ByteArrayInput
import ru.pelraro.channel.misc.streams.ByteArrayOutput

object ObjectCopier {

    fun <T : AbstractObject> deepCopy(obj: AbstractObject?): T? {
        if (obj == null)
            return null

        var bOut: ByteArrayOutput? = null
        var bIn: ByteArrayInput? = null
        try {
            bOut = ByteArrayOutput()
            val oOut = ObjectOutputStream(bOut!!)
            oOut.writeObject(obj)
            oOut.flush()
            oOut.close()

            bIn = ByteArrayInput(bOut.buf, bOut.count)
            // The cast to T is unchecked, so a wrong T fails only where the caller uses the
            // result.
            return ObjectInputStream(bIn!!).readObject() as T
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            closeQuietly(bOut, bIn)
        }

        return null
    }

    /**
     * Tries every closeable even if an earlier one throws; nulls are skipped.
     */
    fun closeQuietly(vararg closeables: Closeable?) {
        for (closeable in closeables) {
            closeable?.run {
                try {
                    close()
                } catch (ex: Throwable) {
                    ex.printStackTrace()
                }
            }
        }
    }
}
