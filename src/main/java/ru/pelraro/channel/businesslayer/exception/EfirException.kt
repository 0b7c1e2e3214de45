/*
 * Abstract base for the Efir errors; it extends Throwable directly, not Exception.
 */
package ru.pelraro.channel.businesslayer.exception

abstract class EfirException : Throwable()
