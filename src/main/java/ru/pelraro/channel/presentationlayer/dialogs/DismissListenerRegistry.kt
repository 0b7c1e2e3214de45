/*
 * Lets objects implementing DismissibleDialog be registered and unregistered as dismiss listeners.
 */
package ru.pelraro.channel.presentationlayer.dialogs

interface DismissListenerRegistry {
    fun addDismissListener(listener: DismissibleDialog)
    fun removeDismissListener(listener: DismissibleDialog)
}
