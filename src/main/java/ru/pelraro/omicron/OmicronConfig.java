/*
 * Holds the settings that LogicFactory and Omicron read: fetch location, app id, environment,
 * update strategy, cache lifetime, timeout, interceptors and listener. A builder fills in
 * defaults, lets callers override some of them, checks that appId and environment are present and
 * copies its fields into the package-visible fields here.
 */
package ru.pelraro.omicron;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.omicron.interceptor.Interceptor;

public class OmicronConfig {

    /**
     * One day in minutes, 1440.
     */
    private static final int DEFAULT_CACHE_TTL_MINUTES = (int) TimeUnit.DAYS.toMinutes(1);

    /**
     * Empty NoOpListener subclass, so a config built without setListener still has a non-null
     * listener that ignores every event.
     */
    private static class DefaultListener extends NoOpListener {
    }

    public static final class OmicronConfigBuilder {
        private String appId;
        private String scheme;
        private String host;
        private String path;
        private List<Interceptor> interceptors;
        private RetrieverListener listener;
        private int cacheTtlMinutes;
        private Environment environment;
        private float timeoutSeconds;
        private UpdateBehaviour updateBehaviour;
        private String appVersion;
        private boolean debug;

        public OmicronConfigBuilder() {
            this.scheme = "https";
            this.host = "api.omicron.example";
            this.path = "api/v1/omicron/get";
            // This list is handed to the config as is; Omicron.initWithClient later appends its
            // own interceptors to it.
            this.interceptors = new ArrayList<>(4);

            this.listener = new DefaultListener();
            this.cacheTtlMinutes = DEFAULT_CACHE_TTL_MINUTES;
            // Zero seconds; WaitForActualLogic multiplies this by 1000 to get its wait in
            // milliseconds.
            this.timeoutSeconds = 0.0f;
            this.updateBehaviour = UpdateBehaviour.DEFAULT;
        }

        @NonNull
        public OmicronConfigBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * Sets where the config is fetched from (scheme, host and path), in place of the default
         * https://api.omicron.example/api/v1/omicron/get.
         */
        @NonNull
        public OmicronConfigBuilder setUrl(String url) {
            final Uri uri = Uri.parse(url);
            this.scheme = uri.getScheme();
            this.host = uri.getEncodedAuthority();
            this.path = uri.getPath();
            return this;
        }

        @NonNull
        public OmicronConfigBuilder setListener(RetrieverListener listener) {
            this.listener = listener;
            return this;
        }

        @NonNull
        public OmicronConfigBuilder setCacheTtlMinutes(int cacheTtlMinutes) {
            this.cacheTtlMinutes = cacheTtlMinutes;
            return this;
        }


        @NonNull
        public OmicronConfigBuilder setEnvironment(Environment environment) {
            this.environment = environment;
            return this;
        }

        @NonNull
        public OmicronConfigBuilder setUpdateBehaviour(UpdateBehaviour updateBehaviour) {
            this.updateBehaviour = updateBehaviour;
            return this;
        }

        @NonNull
        public OmicronConfig build() {
            // TextUtils.isEmpty rejects both a null and an empty appId.
            if (TextUtils.isEmpty(appId)) {
                throw new IllegalArgumentException("appId is required");
            }
            // No environment is set by default, so callers must supply one, for example
            // Environment.RELEASE.
            if (environment == null) {
                throw new IllegalArgumentException("environment is required");
            }
            return new OmicronConfig(this);
        }
    }

    final String appId;
    final String scheme;
    final String host;
    final String path;
    final List<Interceptor> interceptors;
    final RetrieverListener listener;
    final int cacheTtlMinutes;
    final Environment environment;
    final float timeoutSeconds;
    final UpdateBehaviour updateBehaviour;
    final String appVersion;
    boolean debug;

    private OmicronConfig(OmicronConfigBuilder builder) {
        this.appId = builder.appId;
        this.scheme = builder.scheme;
        this.host = builder.host;
        this.path = builder.path;
        // The builder's list is shared rather than copied, so later additions to it show up in
        // this config.
        this.interceptors = builder.interceptors;
        this.listener = builder.listener;
        this.cacheTtlMinutes = builder.cacheTtlMinutes;
        this.environment = builder.environment;
        this.timeoutSeconds = builder.timeoutSeconds;
        this.updateBehaviour = builder.updateBehaviour;
        this.appVersion = builder.appVersion;
        this.debug = builder.debug;
    }
}
