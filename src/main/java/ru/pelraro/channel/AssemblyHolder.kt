/*
 * Holds the single DefaultChannelAssembly the application initializes.
 */
package ru.pelraro.channel

object AssemblyHolder {

    private val assembly: DefaultChannelAssembly = DefaultChannelAssembly()

    fun getAssembly(): DefaultChannelAssembly {
        return assembly
    }
}
