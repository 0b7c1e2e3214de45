/*
 * Maps a resource string to a device class. Only the exact strings mobile and tablet are accepted;
 * any other value throws IllegalArgumentException.
 */
package ru.pelraro.channel.presentationlayer

enum class DeviceType {
    MOBILE,
    TABLET;

    companion object {
        fun fromString(string: String): DeviceType {
            return when (string) {
                "mobile" -> MOBILE
                "tablet" -> TABLET
                else -> throw IllegalArgumentException("Unknown device type: $string")
            }
        }
    }
}
