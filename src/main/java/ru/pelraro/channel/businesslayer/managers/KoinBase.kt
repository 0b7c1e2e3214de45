/*
 * Gives subclasses Koin dependency lookup by making them a KoinComponent.
 */
package ru.pelraro.channel.businesslayer.managers

import org.koin.core.KoinComponent

abstract class KoinBase : KoinComponent
