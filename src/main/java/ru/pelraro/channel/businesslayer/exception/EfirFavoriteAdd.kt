/*
 * Stateless EfirException subtype, told apart from its siblings only by type.
 */
package ru.pelraro.channel.businesslayer.exception

class EfirFavoriteAdd : EfirException()
