/*
 * Stands in for the MyTracker SDK's MyTrackerConfig (served by no registry): the app calls none of
 * its members, only gets it from MyTracker.getTrackerConfig().
 */
package com.my.tracker;

public final class MyTrackerConfig {
}
