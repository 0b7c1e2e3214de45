/*
 * Declares a callback that receives progress as a single integer value.
 */
package ru.pelraro.channel.presentationlayer.widgets

interface ProgressListener {
    fun onProgress(progress: Int)
}
