/*
 * Creates the app's high and low importance channels from resource ids that subclasses supply. The
 * channel ids, names, descriptions and LED color all come from string resources read through the
 * given Context.
 */
package ru.pelraro.notify.core.ui.notifications;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.NonNull;

/**
 * The application's two notification channels (low and high importance), by string resource ids.
 */
public abstract class NotificationChannelSettings {

    protected abstract int getHighNotificationId();

    protected abstract int getHighNotificationName();

    protected abstract int getHighNotificationDescription();

    protected abstract int getLowNotificationId();

    protected abstract int getLowNotificationName();

    protected abstract int getLowNotificationDescription();

    protected abstract int getLedColorId();

    /** Makes both channels (from API 26 on); making an existing channel again only renames it. */
    @TargetApi(Build.VERSION_CODES.O)
    void createChannels(@NonNull Context context, @NonNull NotificationManager manager) {
        manager.createNotificationChannel(channel(context, getHighNotificationId(), getHighNotificationName(),
                getHighNotificationDescription(), NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(channel(context, getLowNotificationId(), getLowNotificationName(),
                getLowNotificationDescription(), NotificationManager.IMPORTANCE_LOW));
    }

    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel channel(Context context, int id, int name, int description, int importance) {
        // The channel id is the string behind the resource, not the resource number.
        final NotificationChannel channel = new NotificationChannel(context.getString(id), context.getString(name), importance);
        channel.setDescription(context.getString(description));
        try {
            // The LED color string goes through Color.parseColor. Text it can't parse, or a
            // missing resource, throws a RuntimeException, which leaves the lights off instead of
            // failing channel creation.
            channel.setLightColor(Color.parseColor(context.getString(getLedColorId())));
            channel.enableLights(true);
        } catch (RuntimeException e) {
            channel.enableLights(false);
        }
        return channel;
    }
}
