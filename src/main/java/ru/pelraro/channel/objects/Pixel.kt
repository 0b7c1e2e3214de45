/*
 * String-keyed map of arbitrary values, sent inside rating and reset payloads.
 */
package ru.pelraro.channel.objects

class Pixel : java.util.HashMap<String, Any?>()
