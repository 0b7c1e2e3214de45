/*
 * Holds an image attachment's name, URI string and private byte size.
 */
package ru.pelraro.channel.objects

class AttachmentImage(val name: String, private val sizeBytes: Long, val uriString: String) : AbstractObject()
