/*
 * Ad event carrying a client data type, an optional playlist item and ad information.
 */
package ru.pelraro.channel.businesslayer.advertise

import ru.pelraro.channel.objects.ClientData
import ru.pelraro.channel.objects.ads.AdInfoWrapper
import ru.pelraro.channel.objects.video.PlaylistItem

public class AdDataEvent(val type: ClientData.Types, val playlistItem: PlaylistItem?, val adInfo: AdInfoWrapper) : AdEvent()
