/*
 * Supplies alarm builders bound to the stored context, with a flag taken from the core settings'
 * background-awake mode.
 */
package ru.pelraro.notify.core.api;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.notify.core.utils.AlarmReceiver;

final class AlarmReceiverProviderImpl implements AlarmReceiverProvider {

    private final Context context;
    private final InternalFactory.CoreSettings settings;

    AlarmReceiverProviderImpl(@NonNull final Context context, @NonNull final InternalFactory.CoreSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public AlarmReceiver.AlarmBuilder getAlarmReceiver() {
        // The flag is true only when the mode is DISABLED; every other mode passes false.
        return AlarmReceiver.create(context, (settings.getBackgroundAwakeMode() == BackgroundAwakeMode.DISABLED));
    }
}
