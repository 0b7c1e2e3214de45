/*
 * Records the name of each attached or detached fragment as an analytics user property. The name
 * comes from NamedComponent first, then the classNames map, then the fragment tag, and falls back
 * to the simple class name.
 */
package ru.pelraro.libnotify.utils.tracking;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.events.EventLogger;
import app.events.NotificationFactory;

import java.util.Collections;
import java.util.Map;

/**
 * Logs an event each time a fragment is attached or detached.
 */
public final class FragmentTracker extends FragmentManager.FragmentLifecycleCallbacks {
    private Context context;
    /**
     * The map is empty and immutable by default, so custom names need a new map assigned.
     */
    public Map<Class, String> classNames = Collections.emptyMap();

    public FragmentTracker(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public final void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment fragment, @NonNull Context icontext) {
        // This uses the context passed with the callback, while onFragmentDetached uses the one
        // given to the constructor.
        EventLogger analytics = NotificationFactory.getAnalytics(icontext);
        String name = (fragment instanceof NamedComponent) ? ((NamedComponent) fragment).getName() :
                classNames.containsKey(fragment.getClass()) ? classNames.get(fragment.getClass()) : fragment.getTag();
        // A fragment of class HomeFragment with no NamedComponent name, no map entry and a null or
        // empty tag is reported as HomeFragment.
        analytics.setUserProperty("NotifyFragmentAttached", TextUtils.isEmpty(name) ? fragment.getClass().getSimpleName() : name);
    }

    @Override
    public final void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment fragment) {
        EventLogger analytics = NotificationFactory.getAnalytics(context);
        String name = (fragment instanceof NamedComponent) ? ((NamedComponent) fragment).getName()
                : classNames.containsKey(fragment.getClass()) ? classNames.get(fragment.getClass()) : fragment.getTag();
        analytics.setUserProperty("NotifyFragmentDetached", TextUtils.isEmpty(name) ? fragment.getClass().getSimpleName() : name);
    }
}
