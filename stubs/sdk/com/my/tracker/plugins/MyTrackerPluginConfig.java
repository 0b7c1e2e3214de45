/*
 * Stands in for the MyTracker SDK's plugins.MyTrackerPluginConfig (served by no registry): the app
 * calls none of its members, only hands it to MyTracker.applyPlugin.
 */
package com.my.tracker.plugins;

public final class MyTrackerPluginConfig {
}
