/*
 * Filters incoming push messages on the account's push setting and passes accepted ones, with
 * their sender and data, to NotificationFactory. configure sets the sync and awake modes,
 * initializes and syncs the factory, logs the analytics instance id, then calls updateToken.
 * updateToken syncs again, so configure syncs twice. The account manager is resolved lazily
 * through Koin.
 */
package ru.pelraro.channel.features.notifications.businesslayer.managers

import android.content.Context
import android.util.Log
import com.google.firebase.messaging.RemoteMessage
import app.events.NotificationFactory
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.managers.AccountManager
import ru.pelraro.channel.businesslayer.managers.BaseManager
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.notify.core.api.BackgroundAwakeMode
import ru.pelraro.notify.core.api.NetworkSyncMode

class NotificationManager(private val context: Context) : BaseManager() {

    protected val mAccountManager: AccountManager by inject()

    fun handleMessage(message: RemoteMessage) {
        // Only an explicit false skips the message; a null value, as before the LiveData is set,
        // lets it through.
        if (mAccountManager.pushEnabledLiveData.value == false) {
            RemoteLogHolder.log(TAG, "notify: message skipped (push disabled)")
            return
        }

        // A message with no sender is dropped without a log entry.
        message.from?.let {
            NotificationFactory.reportDelivery(context, it, message.data)
            RemoteLogHolder.log(TAG, "notify: message handled")
        }
    }

    fun configure() {
        NotificationFactory.setNetworkSyncMode(NetworkSyncMode.DEFAULT)
        NotificationFactory.setBackgroundAwakeMode(BackgroundAwakeMode.DEFAULT)

        NotificationFactory.initialize(context)
        NotificationFactory.sync(context)

        val configuration = NotificationFactory.getAnalytics(context)
        Log.d(TAG, "notify: instance=${configuration.instanceId}")

        updateToken()
    }

    fun updateToken() {
        NotificationFactory.sync(context)

        RemoteLogHolder.log(TAG, "notify: token updated")
    }

    companion object {
        private const val TAG = "NotificationManager"
    }
}
