/*
 * Wraps the static MyTracker SDK facade in a class that cannot be instantiated, keeping the same
 * method names and thread annotations. Most methods pass their arguments straight to MyTracker.
 * The event, invite, level, login, purchase and registration calls instead send their segment maps
 * through withCommonSegments. That builds a fresh HashMap merged with Threads.getSegments(), so
 * those events also carry the shared segments. The wrapper holds no state of its own.
 */
package ru.pelraro.omicron.mytracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.my.tracker.MyTracker;
import com.my.tracker.MyTrackerConfig;
import com.my.tracker.MyTrackerParams;
import com.my.tracker.ads.AdEvent;
import com.my.tracker.plugins.MyTrackerPluginConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ru.pelraro.omicron.util.Threads;

public final class OmicronMyTracker {

    /**
     * The private constructor keeps the class static-only, since every member here is static.
     */
    private OmicronMyTracker() {
    }

    @AnyThread
    public static void applyPlugin(@NonNull MyTrackerPluginConfig pluginConfig) {
        MyTracker.applyPlugin(pluginConfig);
    }

    @AnyThread
    public static void flush() {
        MyTracker.flush();
    }

    /**
     * The thread annotations are lint hints for callers and are not enforced at runtime, so
     * calling this from the main thread still compiles.
     */
    @WorkerThread
    @NonNull
    public static String getInstanceId(@NonNull Context context) {
        return MyTracker.getInstanceId(context);
    }

    @AnyThread
    @NonNull
    public static MyTrackerConfig getTrackerConfig() {
        return MyTracker.getTrackerConfig();
    }

    @AnyThread
    @NonNull
    public static MyTrackerParams getTrackerParams() {
        return MyTracker.getTrackerParams();
    }

    @AnyThread
    @Nullable
    public static String handleDeeplink(@Nullable Intent intent) {
        return MyTracker.handleDeeplink(intent);
    }

    @AnyThread
    public static void initTracker(@NonNull String libId, @NonNull Application app) {
        MyTracker.initTracker(libId, app);
    }

    @AnyThread
    public static boolean isDebugMode() {
        return MyTracker.isDebugMode();
    }

    @UiThread
    public static void onActivityResult(int requestCode, @Nullable Intent data) {
        MyTracker.onActivityResult(requestCode, data);
    }

    @UiThread
    public static void onPurchasesUpdated(int responseCode, @Nullable List<Object> purchases) {
        MyTracker.onPurchasesUpdated(responseCode, purchases);
    }

    @AnyThread
    public static void setAttributionListener(@Nullable MyTracker.AttributionListener attributionListener, @Nullable Handler handler) {
        MyTracker.setAttributionListener(attributionListener, handler);
    }

    @AnyThread
    public static void setAttributionListener(@Nullable MyTracker.AttributionListener attributionListener) {
        MyTracker.setAttributionListener(attributionListener);
    }

    @AnyThread
    public static void setDebugMode(boolean isDebug) {
        MyTracker.setDebugMode(isDebug);
    }

    @AnyThread
    public static void trackAdEvent(@NonNull AdEvent adEvent) {
        // Ad events get no common segments, because this overload takes no segment map to merge
        // into.
        MyTracker.trackAdEvent(adEvent);
    }

    @AnyThread
    public static void trackEvent(@NonNull String eventName) {
        // Even the no-segment overload sends the common segments, by merging them into an empty
        // map rather than passing nothing.
        MyTracker.trackEvent(eventName, withCommonSegments());
    }

    @AnyThread
    public static void trackEvent(@NonNull String eventName, @Nullable Map<String, String> segments) {
        // A null segments map is allowed, because withCommonSegments treats it as empty. For
        // example, caller {screen=a} with common {screen=b, t=1} sends {screen=b, t=1}.
        MyTracker.trackEvent(eventName, withCommonSegments(segments));
    }

    @AnyThread
    public static void trackInviteEvent() {
        MyTracker.trackInviteEvent(withCommonSegments());
    }

    @AnyThread
    public static void trackInviteEvent(@Nullable Map<String, String> segments) {
        MyTracker.trackInviteEvent(withCommonSegments(segments));
    }

    @UiThread
    public static void trackLaunchManually(@NonNull Activity activity) {
        MyTracker.trackLaunchManually(activity);
    }

    @AnyThread
    public static void trackLevelEvent() {
        MyTracker.trackLevelEvent(withCommonSegments());
    }

    @AnyThread
    public static void trackLevelEvent(@Nullable Map<String, String> segments) {
        MyTracker.trackLevelEvent(withCommonSegments(segments));
    }

    @AnyThread
    public static void trackLevelEvent(int level, @Nullable Map<String, String> segments) {
        // The level is forwarded unchanged; only the segments are merged.
        MyTracker.trackLevelEvent(level, withCommonSegments(segments));
    }

    @AnyThread
    public static void trackLoginEvent(@NonNull String userId) {
        // Passing null sends the single-argument form down the same merge path as callers that
        // supply segments.
        trackLoginEvent(userId, null);
    }

    @AnyThread
    public static void trackLoginEvent(@NonNull String userId, @Nullable Map<String, String> segments) {
        MyTracker.trackLoginEvent(userId, withCommonSegments(segments));
    }

    @AnyThread
    public static void trackPurchaseEvent(@NonNull JSONObject productIds, @NonNull JSONObject quantities, @NonNull String currency) {
        MyTracker.trackPurchaseEvent(productIds, quantities, currency, withCommonSegments());
    }

    @AnyThread
    public static void trackPurchaseEvent(@NonNull JSONObject productIds, @NonNull JSONObject quantities, @NonNull String currency, @Nullable Map<String, String> segments) {
        MyTracker.trackPurchaseEvent(productIds, quantities, currency, withCommonSegments(segments));
    }

    @AnyThread
    public static void trackRegistrationEvent(@NonNull String userId) {
        // As with login, null segments still pick up the common segments.
        trackRegistrationEvent(userId, null);
    }

    @AnyThread
    public static void trackRegistrationEvent(@NonNull String userId, @Nullable Map<String, String> segments) {
        MyTracker.trackRegistrationEvent(userId, withCommonSegments(segments));
    }

    private static Map<String, String> withCommonSegments() {
        // The empty map is only read by putAll and never written, so an immutable map is fine
        // here.
        return withCommonSegments(Collections.emptyMap());
    }

    // Copies the given segments and adds the common ones on top; common values win on equal keys.
    private static Map<String, String> withCommonSegments(Map<String, String> segments) {
        // A new map on every call means the caller's map, which may be immutable, is never
        // modified, and no two events share one map instance.
        Map<String, String> finalSegments = new HashMap<>();

        if (segments != null) {
            finalSegments.putAll(segments);
        }

        // This putAll must come after the caller's copy, because the later put replaces earlier
        // values on duplicate keys.
        finalSegments.putAll(Threads.getSegments());

        return finalSegments;
    }

}
