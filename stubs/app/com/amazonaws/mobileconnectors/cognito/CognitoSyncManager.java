// Stand-in for the sync client: no sync service can be reached here, so the datasets and the copy
// they sync with are both files on the device, kept per identity.
package com.amazonaws.mobileconnectors.cognito;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.io.File;

/**
 * Files under getFilesDir()/cognito_sync: local/<identity id>/<dataset>.json is the device's copy
 * that put, remove and getAllRecords use, and remote/<identity id>/<dataset>.json is the synced
 * copy that stands for the service's. Each is a JSON object of records by key.
 */
public class CognitoSyncManager {
    private final File root;
    private final CognitoCachingCredentialsProvider provider;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CognitoSyncManager(Context context, Regions region, CognitoCachingCredentialsProvider provider) {
        this.root = new File(context.getFilesDir(), "cognito_sync");
        this.provider = provider;
    }

    /**
     * The dataset of the provider's current identity; it is created by its first put.
     */
    public Dataset openOrCreateDataset(String datasetName) {
        String identityId = provider.getIdentityId();
        return new Dataset(datasetName,
                new File(root, "local/" + identityId + "/" + datasetName + ".json"),
                new File(root, "remote/" + identityId + "/" + datasetName + ".json"),
                mainHandler);
    }

    /**
     * Deletes every device copy, of every identity; changes not yet synced are lost, and the
     * synced copies stay for the next sign-in.
     */
    public void wipeData() {
        synchronized (Dataset.LOCK) {
            delete(new File(root, "local"));
        }
    }

    private void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
