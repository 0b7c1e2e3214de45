/*
 * PlayUpdateHandler that requires a non-null listener; the factory defaults to
 * AppUpdateManagerFactory::create unless another manager factory is passed.
 */
package ru.pelraro.channel.businesslayer.inappupdate

import android.content.Context
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory

class DefaultPlayUpdateHandler(
        listener: BaseUpdateHandler.UpdateListener,
        managerFactory: (Context) -> AppUpdateManager = AppUpdateManagerFactory::create
) : PlayUpdateHandler(listener, managerFactory)
