// Stand-in for a sync dataset: records kept in a file on the device and synced with a second file
// that stands for the service's copy (see CognitoSyncManager for the layout).
package com.amazonaws.mobileconnectors.cognito;

import android.os.Handler;

import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * put, remove, getAllRecords and resolve work on the device copy at once. synchronize runs later
 * on the main looper and calls its callback there: it takes the synced records into the device
 * copy, asks onConflict about records changed on both sides, pushes the device's changes and
 * answers onSuccess with every record of the dataset, removed ones with a null value.
 */
public class Dataset {
    static final Object LOCK = new Object();
    private static final Type RECORDS = new TypeToken<LinkedHashMap<String, Record>>() {}.getType();

    private final String name;
    private final File localFile;
    private final File remoteFile;
    private final Handler handler;
    private final Gson gson = new Gson();

    Dataset(String name, File localFile, File remoteFile, Handler handler) {
        this.name = name;
        this.localFile = localFile;
        this.remoteFile = remoteFile;
        this.handler = handler;
    }

    /**
     * Replaces the value under the key, keeping the count of the copy it was last synced with.
     */
    public void put(String key, String value) {
        synchronized (LOCK) {
            Map<String, Record> records = read(localFile);
            Record old = records.get(key);
            records.put(key, new Record(key, value, old == null ? 0 : old.getSyncCount(), true));
            write(localFile, records);
        }
    }

    /**
     * Keeps the record with a null value, so the removal reaches the synced copy.
     */
    public void remove(String key) {
        put(key, null);
    }

    public List<Record> getAllRecords() {
        synchronized (LOCK) {
            return new ArrayList<>(read(localFile).values());
        }
    }

    /**
     * Stores the records an onConflict callback settled on, in place of the device's ones.
     */
    public void resolve(List<Record> remoteRecords) {
        synchronized (LOCK) {
            Map<String, Record> records = read(localFile);
            for (Record record : remoteRecords) {
                records.put(record.getKey(), record);
            }
            write(localFile, records);
        }
    }

    public void synchronize(final SyncCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<Record> records;
                try {
                    records = sync(callback);
                } catch (DataStorageException e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(Dataset.this, records);
            }
        });
    }

    private List<Record> sync(SyncCallback callback) {
        List<SyncConflict> conflicts = new ArrayList<>();
        synchronized (LOCK) {
            Map<String, Record> local = read(localFile);
            for (Record remote : read(remoteFile).values()) {
                Record mine = local.get(remote.getKey());
                if (mine == null || !mine.isModified()) {
                    local.put(remote.getKey(), remote);
                } else if (mine.getSyncCount() != remote.getSyncCount()) {
                    conflicts.add(new SyncConflict(remote, mine));
                }
            }
            write(localFile, local);
        }
        if (!conflicts.isEmpty() && !callback.onConflict(this, conflicts)) {
            throw new DataStorageException(conflicts.size() + " conflicts in dataset " + name + " were not resolved", null);
        }
        synchronized (LOCK) {
            Map<String, Record> local = read(localFile);
            Map<String, Record> remote = read(remoteFile);
            for (Record mine : new ArrayList<>(local.values())) {
                if (mine.isModified()) {
                    Record theirs = remote.get(mine.getKey());
                    if (theirs != null && theirs.getSyncCount() != mine.getSyncCount()) {
                        throw new DataStorageException("Record " + mine.getKey() + " of dataset " + name + " is still in conflict", null);
                    }
                    Record synced = new Record(mine.getKey(), mine.getValue(), mine.getSyncCount() + 1, false);
                    remote.put(synced.getKey(), synced);
                    local.put(synced.getKey(), synced);
                }
            }
            write(remoteFile, remote);
            write(localFile, local);
            return new ArrayList<>(local.values());
        }
    }

    private Map<String, Record> read(File file) {
        if (!file.exists()) {
            return new LinkedHashMap<>();
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, RECORDS);
        } catch (IOException | RuntimeException e) {
            throw new DataStorageException("Cannot read dataset " + name + " from " + file, e);
        }
    }

    private void write(File file, Map<String, Record> records) {
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            gson.toJson(records, RECORDS, writer);
        } catch (IOException e) {
            throw new DataStorageException("Cannot write dataset " + name + " to " + file, e);
        }
    }

    /**
     * onDatasetDeleted and onDatasetsMerged are never called here: the synced copy belongs to this
     * device's identity only, so no dataset is deleted or merged elsewhere.
     */
    public interface SyncCallback {
        void onSuccess(Dataset dataset, List<Record> updatedRecords);

        boolean onConflict(Dataset dataset, List<SyncConflict> conflicts);

        boolean onDatasetDeleted(Dataset dataset, String datasetName);

        boolean onDatasetsMerged(Dataset dataset, List<String> datasetNames);

        void onFailure(DataStorageException dse);
    }
}
