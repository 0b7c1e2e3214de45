/*
 * Something that can be dismissed through a single no-argument call.
 */
package ru.pelraro.channel.presentationlayer.dialogs

interface DismissibleDialog {
    fun dismiss()
}
