package ru.pelraro.channel.presentationlayer.models

/**
 * The settings screen's view model.
 */
class SettingsViewModel : AbstractViewModel()
