/*
 * Stateless EfirException subtype; it carries no message, cause or data.
 */
package ru.pelraro.channel.businesslayer.exception

class EfirFavoriteRemove : EfirException()
