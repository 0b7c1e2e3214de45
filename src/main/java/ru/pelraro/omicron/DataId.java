/*
 * Identifies one config source by its request URL and app id, and is the key used for storage,
 * timetable and listener callbacks.
 */
package ru.pelraro.omicron;

import java.util.Objects;

public class DataId {

    private final String url;
    private final String appId;

    public DataId(String url, String appId) {
        this.url = url;
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires exactly this class, so an instance of a subclass never equals a DataId; null
        // fields are compared through Objects.equals.
        if (o == null || (DataId.class != o.getClass())) return false;
        DataId dataId = (DataId)o;
        return Objects.equals(url, dataId.url) &&
                Objects.equals(appId, dataId.appId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, appId);
    }

    @Override
    public String toString() {
        return "DataId{" +
                "url='" + url + '\'' +
                ", appId='" + appId + '\'' +
                '}';
    }
}
