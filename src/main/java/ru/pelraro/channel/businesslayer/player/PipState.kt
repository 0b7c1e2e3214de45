package ru.pelraro.channel.businesslayer.player

enum class PipState {
    ACTIVE,
    INACTIVE
}
