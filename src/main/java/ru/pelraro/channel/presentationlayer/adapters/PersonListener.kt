/*
 * Adapter-level alias for PersonHolder.PersonListener, so callers need not name the holder class.
 */
package ru.pelraro.channel.presentationlayer.adapters

import ru.pelraro.channel.presentationlayer.adapters.holders.PersonHolder

interface PersonListener : PersonHolder.PersonListener
