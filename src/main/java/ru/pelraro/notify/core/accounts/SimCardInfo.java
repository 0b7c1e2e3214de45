/*
 * Plain per-SIM record whose package-private fields are filled within this package and read by
 * SimCardData to build its joined strings. Its toString labels itself SimCardData and prints only
 * subscriberId, raw imsi, imei, country code, phone number and state.
 */
package ru.pelraro.notify.core.accounts;

import androidx.annotation.NonNull;

public class SimCardInfo {
    String imsi;

    boolean flag;

    String imei;
    String simOperator;
    String simOperatorName;
    String networkOperatorName;
    String simState;
    String simCountryIso;
    String simPhoneNumber;
    String subscriberId;

    @Override
    @NonNull
    public String toString() {
        return "SimCardData{" +
                "subscriberId='" + subscriberId + '\'' +
                ", imsi='" + imsi + '\'' +
                ", imei='" + imei + '\'' +
                ", simCountryIso='" + simCountryIso + '\'' +
                ", simPhoneNumber='" + simPhoneNumber + '\'' +
                ", simState='" + simState + '\'' +
                '}';
    }
}
