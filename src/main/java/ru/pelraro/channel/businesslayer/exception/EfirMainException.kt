/*
 * Stateless EfirException subtype, created with no message or cause.
 */
package ru.pelraro.channel.businesslayer.exception

class EfirMainException : EfirException()
