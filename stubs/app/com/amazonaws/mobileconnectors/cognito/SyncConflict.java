// Stand-in for a sync conflict: a record changed on the device while the synced copy moved on.
package com.amazonaws.mobileconnectors.cognito;

public class SyncConflict {
    private final Record remoteRecord;
    private final Record localRecord;

    SyncConflict(Record remoteRecord, Record localRecord) {
        this.remoteRecord = remoteRecord;
        this.localRecord = localRecord;
    }

    /**
     * The device's value on top of the synced copy's count, so Dataset.resolve lets the next push
     * replace the synced value.
     */
    public Record resolveWithLocalRecord() {
        return new Record(localRecord.getKey(), localRecord.getValue(), remoteRecord.getSyncCount(), true);
    }
}
