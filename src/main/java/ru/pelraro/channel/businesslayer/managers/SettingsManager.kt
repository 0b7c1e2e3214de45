package ru.pelraro.channel.businesslayer.managers

/**
 * The app's settings; they live in AccountManager (push, picture-in-picture, age restriction).
 */
class SettingsManager : BaseManager()
