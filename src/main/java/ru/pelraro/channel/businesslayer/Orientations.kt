/*
 * Lists four orientations: portrait and landscape, each with an _r variant.
 */
package ru.pelraro.channel.businesslayer

enum class Orientations {
    portrait,
    portrait_r,
    landscape,
    landscape_r
}
