package ru.pelraro.channel.businesslayer.inappupdate

/**
 * Requires a non-null listener, unlike PlayUpdateHandler, which accepts null.
 */
class DefaultPlayUpdateHandler(listener: BaseUpdateHandler.UpdateListener) : PlayUpdateHandler(listener)
