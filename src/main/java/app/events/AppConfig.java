/*
 * Reads the application name, id and secret through the base class's readValue, each identified by
 * a resource id plus three name strings, and takes the server id from NotifyApi for the stored
 * context.
 */
package app.events;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.StringResources;
import ru.pelraro.notify.core.api.BaseAppConfig;
import ru.pelraro.notify.core.api.NotifyApi;

public final class AppConfig extends BaseAppConfig {

    @Nullable
    public String applicationId;
    @Nullable
    public String applicationSecret;

    /**
     * Package-private, so code outside this package gets instances through AppConfigFactory.
     */
    AppConfig(@NonNull Context context) {
        super(context);
    }

    @Override
    protected final void readConfig() {
        applicationName = readValue(StringResources.libnotify_application_name,"libnotify", "libnotify_application_name", "ru.pelraro.libnotify.application_name", true);
        readValue(StringResources.libnotify_application_key, "libnotify", "libnotify_application_key", "ru.pelraro.libnotify.application_key", false);
        applicationId = readValue(StringResources.libnotify_application_id, "libnotify", "libnotify_application_id", "ru.pelraro.libnotify.application_id", false);
        // Only the name is read with the final flag set to true; the id and the secret pass false.
        applicationSecret = readValue(StringResources.libnotify_application_secret, "libnotify", "libnotify_application_secret", "ru.pelraro.libnotify.application_secret", false);
        this.serverId = NotifyApi.getLibnotifyServerId(this.context);
    }
}
