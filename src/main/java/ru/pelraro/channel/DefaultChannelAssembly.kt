/*
 * Concrete subclass with no changes, so AssemblyHolder can create an instance of the abstract
 * ChannelAssembly chain.
 */
package ru.pelraro.channel

class DefaultChannelAssembly : ChannelAssembly()
