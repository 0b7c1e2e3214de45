/*
 * Abstract base for content types that adds nothing to AbstractObject.
 */
package ru.pelraro.channel.objects.video

import ru.pelraro.channel.objects.AbstractObject

abstract class ContentItem : AbstractObject()
