/*
 * Common DiffUtil item callback base for adapter items of AbstractObject subtypes.
 */
package ru.pelraro.channel.presentationlayer.adapters.callbacks

import androidx.recyclerview.widget.DiffUtil
import ru.pelraro.channel.objects.AbstractObject

abstract class BaseDiffCallback<T : AbstractObject?> : DiffUtil.ItemCallback<T>()
