/*
 * Wraps SharedPreferences as a KeyValueStorage: objects are stored as Gson JSON strings under
 * their key. Typed helpers read and write raw string, long, boolean, int and string-set values
 * directly. Every write uses its own editor and commit(), so it completes synchronously and a
 * following read sees it. The class-level lint suppression covers that commit usage.
 */
package ru.pelraro.channel.datalayer.preferences

import android.annotation.SuppressLint
import android.content.SharedPreferences
import com.google.gson.Gson
import java.lang.reflect.Type

@SuppressLint("ApplySharedPref")
class PreferencesStorage(
    private val preferences: SharedPreferences,
    private val gson: Gson
) : KeyValueStorage {

    override fun put(key: String, v: Any?) {
        // One editor either removes the key or writes the JSON, and the single commit covers both
        // cases.
        preferences.edit().run {
            if (v == null) {
                remove(key)
            } else {
                putString(key, gson.toJson(v))
            }
            commit()
        }
    }

    fun putString(key: String, s: String?) {
        // Stored as a raw string, not JSON, while get() parses whatever string sits under a key as
        // JSON.
        preferences.edit().putString(key, s).commit()
    }

    override fun remove(key: String) {
        preferences.edit().remove(key).commit()
    }

    fun putLong(key: String, l: Long) {
        preferences.edit().putLong(key, l).commit()
    }

    fun putBoolean(key: String, b: Boolean) {
        preferences.edit().putBoolean(key, b).commit()
    }

    fun putInt(key: String, i: Int) {
        preferences.edit().putInt(key, i).commit()
    }

    override fun <T> get(key: String, tClass: Type): T? {
        val input = preferences.getString(key, null)
        // A missing key gives null; nothing catches here, so a Gson parse failure reaches the
        // caller.
        return if (input != null) gson.fromJson(input, tClass) else null
    }

    fun putStringSet(key: String, value: Set<String>) {
        // Two separate commits, so the key is briefly absent between them.
        preferences.edit().remove(key).commit()
        preferences.edit().putStringSet(key, value).commit()
    }

    fun getString(key: String, defvalue: String?): String? {
        return preferences.getString(key, defvalue)
    }

    fun getLong(key: String, defValue: Long): Long {
        // SharedPreferences throws if the stored value isn't a long; the entry is then deleted and
        // the default returned, so a mistyped entry is cleared on first read.
        return try {
            preferences.getLong(key, defValue)
        } catch (t: Throwable) {
            t.printStackTrace()
            remove(key)
            defValue
        }
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return preferences.getBoolean(key, defValue)
    }

    fun getInt(key: String, defValue: Int): Int {
        return preferences.getInt(key, defValue)
    }

    fun getStringSet(key: String, defValues: Set<String>?): Set<String>? {
        return preferences.getStringSet(key, defValues)
    }
}
