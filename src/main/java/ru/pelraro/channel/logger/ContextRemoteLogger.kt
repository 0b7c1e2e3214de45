package ru.pelraro.channel.logger

import android.content.Context

/**
 * A concrete RemoteLogger that keeps all of AbstractRemoteLogger's Crashlytics behaviour
 * unchanged.
 */
class ContextRemoteLogger(context: Context) : AbstractRemoteLogger(context)
