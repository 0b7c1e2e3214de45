package ru.pelraro.channel.features.share.presentationlayer.handlers

import ru.pelraro.channel.features.share.branch.ShareFactory

/**
 * The name the screens inject the share builder under: ShareFactory (a single of the share module).
 */
typealias ShareHandler = ShareFactory
