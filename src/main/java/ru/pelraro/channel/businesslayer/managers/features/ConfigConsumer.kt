/*
 * Subclasses pull settings from a FeatureInitializer and apply them elsewhere.
 */
package ru.pelraro.channel.businesslayer.managers.features

abstract class ConfigConsumer {
    abstract fun applySource(source: FeatureInitializer)
}
