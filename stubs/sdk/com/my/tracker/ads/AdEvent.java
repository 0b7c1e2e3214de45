/*
 * Stands in for the MyTracker SDK's ads.AdEvent (served by no registry): the app calls none of its
 * members, only hands it to MyTracker.trackAdEvent.
 */
package com.my.tracker.ads;

public final class AdEvent {
}
