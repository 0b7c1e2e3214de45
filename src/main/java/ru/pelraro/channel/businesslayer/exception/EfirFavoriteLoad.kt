/*
 * Stateless EfirException subtype, told apart from the others only by class.
 */
package ru.pelraro.channel.businesslayer.exception

class EfirFavoriteLoad : EfirException()
