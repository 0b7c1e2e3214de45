/*
 * Stands in for the MyTracker SDK's MyTracker (com.my.tracker:mytracker-sdk, served by no
 * registry), with only the members the app calls: it keeps the tracked events in memory, with
 * their segments, and flush() writes them to the log and empties the queue.
 */
package com.my.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.my.tracker.ads.AdEvent;
import com.my.tracker.plugins.MyTrackerPluginConfig;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class MyTracker {

    public interface AttributionListener {
    }

    private static final String TAG = "MyTracker";
    private static final MyTrackerConfig config = new MyTrackerConfig();
    private static final MyTrackerParams params = new MyTrackerParams();
    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private static final List<MyTrackerPluginConfig> plugins = new ArrayList<>();
    private static volatile String trackerId;
    private static volatile boolean debugMode;
    private static AttributionListener attributionListener;

    private MyTracker() {
    }

    private static void track(final String name, final Map<String, String> segments) {
        final Map<String, String> event = new HashMap<>();
        if (segments != null) {
            event.putAll(segments);
        }
        event.put("custom_user_id", String.valueOf(params.getCustomUserId()));
        events.add(name + " " + event);
        if (debugMode) {
            Log.d(TAG, "tracked " + name + " " + event);
        }
    }

    public static void applyPlugin(MyTrackerPluginConfig pluginConfig) {
        plugins.add(pluginConfig);
    }

    public static void flush() {
        synchronized (events) {
            for (String event : events) {
                Log.i(TAG, "[" + trackerId + "] " + event);
            }
            events.clear();
        }
    }

    public static String getInstanceId(Context context) {
        final android.content.SharedPreferences prefs = context.getSharedPreferences("mytracker", Context.MODE_PRIVATE);
        String id = prefs.getString("instance_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("instance_id", id).apply();
        }
        return id;
    }

    public static MyTrackerConfig getTrackerConfig() {
        return config;
    }

    public static MyTrackerParams getTrackerParams() {
        return params;
    }

    public static String handleDeeplink(Intent intent) {
        return intent == null || intent.getData() == null ? null : intent.getData().toString();
    }

    /**
     * The Application is ignored and one launch event is queued, where the SDK follows the app's
     * activities to track launches and sessions itself.
     */
    public static void initTracker(String id, Application app) {
        trackerId = id;
        track("launch", null);
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void onActivityResult(int requestCode, Intent data) {
        track("activity_result", Collections.singletonMap("request_code", String.valueOf(requestCode)));
    }

    public static void onPurchasesUpdated(int responseCode, List<Object> purchases) {
        track("purchases_updated", Collections.singletonMap("response_code", String.valueOf(responseCode)));
    }

    /**
     * The listener is only stored and the handler ignored, and this stub never calls back; the SDK
     * hands attribution data to the listener, on the given handler when one is passed.
     */
    public static void setAttributionListener(AttributionListener listener, Handler handler) {
        attributionListener = listener;
    }

    public static void setAttributionListener(AttributionListener listener) {
        attributionListener = listener;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void trackAdEvent(AdEvent adEvent) {
        track("ad", null);
    }

    public static void trackEvent(String name, Map<String, String> segments) {
        track(name, segments);
    }

    public static void trackInviteEvent(Map<String, String> segments) {
        track("invite", segments);
    }

    public static void trackLaunchManually(Activity activity) {
        track("launch", Collections.singletonMap("activity", activity.getClass().getName()));
    }

    public static void trackLevelEvent(Map<String, String> segments) {
        track("level", segments);
    }

    public static void trackLevelEvent(int level, Map<String, String> segments) {
        final Map<String, String> withLevel = new HashMap<>(segments == null ? Collections.emptyMap() : segments);
        withLevel.put("level", String.valueOf(level));
        track("level", withLevel);
    }

    public static void trackLoginEvent(String userId) {
        trackLoginEvent(userId, null);
    }

    public static void trackLoginEvent(String userId, Map<String, String> segments) {
        final Map<String, String> withUser = new HashMap<>(segments == null ? Collections.emptyMap() : segments);
        withUser.put("user_id", userId);
        track("login", withUser);
    }

    public static void trackPurchaseEvent(JSONObject productIds, JSONObject quantities, String currency,
                                          Map<String, String> segments) {
        final Map<String, String> withPurchase = new HashMap<>(segments == null ? Collections.emptyMap() : segments);
        withPurchase.put("products", productIds.toString());
        withPurchase.put("quantities", quantities.toString());
        withPurchase.put("currency", currency);
        track("purchase", withPurchase);
    }

    public static void trackRegistrationEvent(String userId, Map<String, String> segments) {
        final Map<String, String> withUser = new HashMap<>(segments == null ? Collections.emptyMap() : segments);
        withUser.put("user_id", userId);
        track("registration", withUser);
    }
}
