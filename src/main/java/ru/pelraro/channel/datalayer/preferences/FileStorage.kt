/*
 * Persists values as Gson JSON, one file per key inside a given directory. The directory is
 * created at construction and its path, with a trailing separator, is cached. Each key maps to a
 * file by appending the key to that path. Putting null deletes the file, reading a missing file
 * yields null, and read or write errors are printed and swallowed.
 */
package ru.pelraro.channel.datalayer.preferences

import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.lang.reflect.Type

class FileStorage(private val directory: File, private val gson: Gson) : KeyValueStorage {

    companion object {
        fun joinPath(directory: File, file: String): String {
            val dirPath = directory.absolutePath
            return joinPath(dirPath, file)
        }

        fun joinPath(directory: String, file: String): String {
            // Avoids a doubled separator: "/data" or "/data/" joined with "a" both give "/data/a".
            return if (directory.endsWith(File.separator)) {
                directory + file
            } else {
                directory + File.separator + file
            }
        }
    }

    /**
     * Computed once; joining with an empty name turns "/data/store" into "/data/store/".
     */
    private val path: String = ensureDirectory()

    override fun put(key: String, value: Any?) {
        if (value == null) {
            remove(key)
        } else {
            val json = gson.toJson(value)
            val file = fileFor(key)
            writeFile(file, json)
        }
    }

    override fun remove(key: String) {
        val file = fileFor(key)
        if (file.exists()) {
            file.delete()
        }
    }

    override fun <T> get(key: String, type: Type): T? {
        val file = fileFor(key)
        // A missing file returns null without invoking Gson.
        val result: T? = if (file.exists()) readFile(file, type) else null
        return result
    }

    protected fun <T> readFile(file: File, type : Type): T? {
        // Any parse exception is printed and turned into null, and use closes the reader on both
        // paths.
        val result: T? = JsonReader(FileReader(file)).use {
            try {
                gson.fromJson<T>(it, type)
            } catch (t: Throwable) {
                t.printStackTrace()
                null
            }
        }
        return result
    }

    protected fun writeFile(file: File, data: String) {
        // FileWriter truncates an existing file first; write errors are caught, so put returns
        // normally and the file may be left empty or partial.
        FileWriter(file).use {
            try {
                it.write(data)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    protected fun fileFor(key: String): File {
        return File(joinPath(path, key))
    }

    protected fun ensureDirectory(): String {
        if (!directory.exists()) {
            directory.mkdirs()
        }
        return joinPath(directory, "")
    }
}
