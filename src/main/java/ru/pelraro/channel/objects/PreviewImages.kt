package ru.pelraro.channel.objects

/**
 * Preview images look exactly the same as plain images
 * **/
class PreviewImages : Images()
