/*
 * Receives a broadcast carrying an install referrer and forwards it as an internal intent. The
 * intent's action is the INSTALL_REFERRER_RECEIVED type name, and its install_referrer extra holds
 * the value.
 */
package ru.pelraro.libnotify.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.pelraro.notify.core.utils.IntentDispatcher;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.components.BusMessageType;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent utmIntent) {
        if (context == null || utmIntent == null) {
            return;
        }

        // This is null if the extra is absent; it is logged and forwarded unchanged.
        String referrer = utmIntent.getStringExtra("referrer");
        Logger.log("InstallReferrerReceiver", "install referrer received: %s", referrer);

        Intent intent = new Intent(BusMessageType.INSTALL_REFERRER_RECEIVED.name());
        intent.putExtra("install_referrer", referrer);
        IntentDispatcher.dispatch(context, intent);
    }
}
