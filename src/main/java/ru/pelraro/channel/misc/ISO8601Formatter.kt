/*
 * Tries each pattern in turn with a new SimpleDateFormat and returns the first Date that parses,
 * so the most detailed pattern wins.
 */
package ru.pelraro.channel.misc

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Parses ISO 8601 date-times, with or without milliseconds, with a zone offset or Z.
 */
class ISO8601Formatter {
    private val patterns = listOf("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX")

    @Throws(ParseException::class)
    fun parse(text: String): Date {
        for (pattern in patterns) {
            try {
                return SimpleDateFormat(pattern, Locale.US).parse(text)!!
            } catch (ignored: ParseException) {
            }
        }
        // Reached only when all three patterns fail; offset 0 marks the start of the text.
        throw ParseException("Not an ISO 8601 date: $text", 0)
    }
}
