// Stand-in for a sync dataset record: a key, its value (null once removed), the sync count of the
// copy it was last synced with, and whether it changed on the device since.
package com.amazonaws.mobileconnectors.cognito;

public class Record {
    private final String key;
    private final String value;
    private final long syncCount;
    private final boolean modified;

    Record(String key, String value, long syncCount, boolean modified) {
        this.key = key;
        this.value = value;
        this.syncCount = syncCount;
        this.modified = modified;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public long getSyncCount() {
        return syncCount;
    }

    public boolean isModified() {
        return modified;
    }
}
