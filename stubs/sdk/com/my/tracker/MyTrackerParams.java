/*
 * Stands in for the MyTracker SDK's MyTrackerParams (served by no registry): the user's id and
 * email that tracked events carry.
 */
package com.my.tracker;

public final class MyTrackerParams {
    private volatile String customUserId;
    private volatile String email;

    public String getCustomUserId() {
        return customUserId;
    }

    public void setCustomUserId(String customUserId) {
        this.customUserId = customUserId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
