package ru.pelraro.channel

import ru.pelraro.channel.businesslayer.handlers.ErrorHandler
import ru.pelraro.channel.businesslayer.handlers.SoftwareKeyboardHandler

/**
 * The app-wide components that the assembly makes before Koin starts, handed on to the modules.
 */
class AppComponent private constructor(private val assembly: AbstractAssembly) {

    /** The software keyboard's state, made in the assembly's pre-initialization. */
    fun notifier(): SoftwareKeyboardHandler = assembly.keyboardStateHandler

    fun errorHandler() = ErrorHandler()

    companion object {
        fun get() = AppComponent(AssemblyHolder.getAssembly())
    }
}
