/*
 * Collects the SIM and operator details that TelephonyManager reports into a SimCardData holding
 * one SimCardInfo entry. When the telephony service is unavailable, the SimCardData is returned
 * empty.
 */
package ru.pelraro.notify.core.accounts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import ru.pelraro.notify.core.utils.CoreUtils;

/**
 * Reads the SIM card of the device from TelephonyManager. Without READ_PHONE_STATE only the
 * operator, country and state are read, and the state says "no_permission".
 */
public final class SimCardReader implements SimCardDataProvider {

    private final Context context;

    SimCardReader(@NonNull Context context) {
        this.context = context;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @Override
    public SimCardData getSimCardData() {
        final SimCardData data = new SimCardData();
        final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return data;
        }
        final SimCardInfo info = new SimCardInfo();
        info.simOperator = manager.getSimOperator();
        info.simOperatorName = manager.getSimOperatorName();
        info.networkOperatorName = manager.getNetworkOperatorName();
        info.simCountryIso = manager.getSimCountryIso();
        // With the permission, info.flag becomes true and the state is the numeric SIM state as
        // text. A SecurityException from the identity getters replaces the state with
        // no_permission but keeps values already read: if getDeviceId throws, subscriberId and
        // imsi stay set and imei stays null.
        if (CoreUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            info.flag = true;
            info.simState = Integer.toString(manager.getSimState());
            try {
                info.subscriberId = manager.getSubscriberId();
                // imsi is a copy of subscriberId, not a separate read.
                info.imsi = info.subscriberId;
                info.imei = manager.getDeviceId();
                info.simPhoneNumber = manager.getLine1Number();
            } catch (SecurityException e) {
                info.simState = "no_permission";
            }
        } else {
            info.simState = "no_permission";
        }
        data.add(info);
        return data;
    }
}
