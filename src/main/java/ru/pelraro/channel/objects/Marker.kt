package ru.pelraro.channel.objects

/**
 *
 *
 * Empty marker interface
 * **/
interface Marker
