/*
 * Reports the names of started and stopped activities as analytics user properties. When enabled,
 * it also attaches a FragmentTracker to each fragment activity created afterwards. Both switches
 * are read once from string resources in the constructor, which also registers the tracker with
 * the Application. A name comes from NamedComponent first, then the classNames map, then the
 * simple class name.
 */
package ru.pelraro.libnotify.utils.tracking;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.drawable.Strings;
import app.events.NotificationFactory;

import java.util.Collections;
import java.util.Map;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private Context context;
    private boolean trackingEnabled;
    @Nullable
    public FragmentTracker fragmentTracker;
    /**
     * The map is empty and immutable by default, so custom names need a whole new map assigned. It
     * is separate from the FragmentTracker map.
     */
    public Map<Class, String> classNames = Collections.emptyMap();

    public ActivityTracker(@NonNull Context context) {
        this.context = context;
        String trackingActivityEnabledString = this.context.getString(Strings.libnotify_tracking_activity);
        // Boolean.valueOf returns true only for "true", ignoring case, and never returns null, so
        // any other text turns tracking off.
        Boolean trackingActivityEnabledBoolean = Boolean.valueOf(trackingActivityEnabledString);
        this.trackingEnabled = (trackingActivityEnabledBoolean == null) ? false : trackingActivityEnabledBoolean;

        ((Application) this.context.getApplicationContext()).registerActivityLifecycleCallbacks(this);

        String trackingFragmentsEnabledString = this.context.getString(Strings.libnotify_tracking_fragment);
        Boolean trackingFragmentsEnabledBoolean = Boolean.valueOf(trackingFragmentsEnabledString);
        boolean trackingFragmentsEnabled = (trackingFragmentsEnabledBoolean == null) ? false : trackingFragmentsEnabledBoolean;

        if (trackingFragmentsEnabled) {
            // The tracker is created only when enabled; while it is null, onActivityCreated does
            // nothing.
            fragmentTracker = new FragmentTracker(context);
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        // Registration is recursive, so nested child fragments are tracked too. It runs whether or
        // not activity tracking is on, and activities created before this tracker existed are not
        // covered.
        if ((activity instanceof FragmentActivity) && fragmentTracker != null) {
            ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentTracker, true);
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        if (trackingEnabled) {
            // An activity that is not a NamedComponent and has no map entry, of class
            // MainActivity, is reported as MainActivity.
            NotificationFactory.getAnalytics(context)
                    .setUserProperty("NotifyActivityStarted", (activity instanceof NamedComponent)
                            ? ((NamedComponent)activity).getName() : classNames.containsKey(activity.getClass())
                            ? classNames.get(activity.getClass()) : activity.getClass().getSimpleName());
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        if (trackingEnabled) {
            NotificationFactory.getAnalytics(context)
                    .setUserProperty("NotifyActivityStopped", activity instanceof NamedComponent
                            ? ((NamedComponent)activity).getName() : classNames.containsKey(activity.getClass())
                            ? classNames.get(activity.getClass()) : activity.getClass().getSimpleName());
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {}

    @Override
    public final void onActivityResumed(Activity activity) {}

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public final void onActivityDestroyed(Activity activity) {}
}
