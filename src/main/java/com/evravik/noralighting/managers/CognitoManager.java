/*
 * Wraps a Cognito user pool, a Cognito identity credentials provider and Cognito Sync for sign-up,
 * login, logout and password recovery, and stores zones, scenes, fixtures and timers as one
 * dataset per entity type. A login gets a user-pool session and stores the user. It then builds a
 * caching credentials provider from the session's ID token and resolves the identity id off the
 * main thread before reporting success. Reads refresh the session through getAuthenticatedSession
 * before opening a dataset. Writes put or remove one record and then synchronize. The single
 * instance keeps the pool, the provider, the lazily built sync manager and the identity id across
 * calls, so a session must have set the provider before any dataset is touched.
 */
package com.evravik.noralighting.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.SyncConflict;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentityprovider.AmazonCognitoIdentityProviderClient;
import com.evravik.noralighting.AppSettings;
import com.evravik.noralighting.helpers.CognitoMapBuilder;
import com.evravik.noralighting.helpers.NoraSchedulersHelper;
import com.evravik.noralighting.helpers.StringsHelper;
import com.evravik.noralighting.managers.BLEManager.CallbackContext;
import com.evravik.noralighting.peripherals.telink.TelinkLight;
import com.evravik.noralighting.peripherals.telink.TelinkScene;
import com.evravik.noralighting.peripherals.telink.TelinkTimer;
import com.evravik.noralighting.peripherals.telink.TelinkZone;
import com.segment.analytics.Properties;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CognitoManager {

    private static final String TAG = CognitoManager.class.getSimpleName();
    /**
     * Record key for timers, formatted with Locale.US around the timer id: id 7 gives the key
     * "Optional(7)". upsertTimer and removeTimer both use it, so a removal hits the record a save
     * wrote.
     */
    private static final String TEMPORAL_TIMER_ID_FORMAT = "Optional(%d)";

    //CONFIGURATION
    private String CLIENT_ID;
    /**
     * These and CLIENT_ID are assigned in config, not in the constructor, so they are null until
     * config has run. POOL_ID is also part of the login-provider key built in
     * setCredentialsProvider, and IDENTITY_POOL_ID selects the identity pool for the credentials
     * provider.
     */
    private String CLIENT_SECRET;
    private String POOL_ID;
    private String POOL_KEY;
    private String IDENTITY_POOL_ID;

    /**
     * Set by getUserIdentityId just before its listener's onSuccess, so it is null until a login
     * or isUserLogged call has resolved an identity.
     */
    private String mIdentityUserId;

    /**
     * Created on the first getInstance call; the fields below live in it across logins and
     * logouts.
     */
    private static CognitoManager instance;
    /**
     * Built by config; getUserPool calls config when this is null, and performLogin rebuilds it on
     * every login.
     */
    private CognitoUserPool userPool;

    //CREDENTIALS
    private CognitoSyncManager cognitoSyncManager;
    /**
     * A new provider is made for every session obtained in performLogin or
     * getAuthenticatedSession. mUserIdentity reads it, and a successful logout clears it; the sync
     * manager above is built from whichever provider exists when it is first needed.
     */
    private CognitoCachingCredentialsProvider credentialsProvider;

    //KEYS
    private static String TIMERS_KEY = "timers";
    /**
     * Dataset names. Each entity type, timers included, is its own Cognito Sync dataset holding
     * one record per entity, keyed by the id built in the matching upsert or remove method.
     */
    private static String ZONES_KEY = "zones";
    private static String FIXTURES_KEY = "fixtures";
    private static String SCENES_KEY = "scenes";
    private static String USER_KEY = "user_data";


    /**
     * Returns the shared instance, creating it on the first call. No pool is set up here;
     * getUserPool or performLogin does that.
     */
    public static CognitoManager getInstance() {
        if (instance == null) {
            instance = new CognitoManager();
        }
        return instance;
    }

    /**
     * Fills the configuration fields and replaces userPool with a pool built on a fresh
     * identity-provider client. Every call discards the previous pool object.
     */
    public void config(Context context)
    {
        CLIENT_ID = "YOUR_CLIENT_ID";
        CLIENT_SECRET = "YOUR_CLIENT_SECRET";
        POOL_ID = "YOUR_USER_POOL_ID";
        POOL_KEY = "ControLIT Prod";
        IDENTITY_POOL_ID = "YOUR_IDENTITY_POOL_ID";

        ClientConfiguration clientConfiguration = new ClientConfiguration();
        // The client is given anonymous AWS credentials. Access to the user pool comes from the
        // pool and client ids passed to CognitoUserPool below.
        final AmazonCognitoIdentityProviderClient client =
                new AmazonCognitoIdentityProviderClient(new AnonymousAWSCredentials(), clientConfiguration);
        // US_EAST_1 matches the region used for the identity pool, the sync manager and the
        // login-provider key in setCredentialsProvider.
        client.setRegion(Region.getRegion(Regions.US_EAST_1));

        userPool = new CognitoUserPool(context,  POOL_ID, CLIENT_ID, CLIENT_SECRET, client);
    }

    /**
     * Private, so the instance can only be obtained through getInstance.
     */
    private CognitoManager() {
    }

    /**
     * Signs up with the email as the one user attribute, then logs straight in with the same
     * username and password. The listener's result therefore comes from performLogin, not from the
     * sign-up itself. Only the email is trimmed; the username is passed as given.
     */
    public void performRegistration(final Context context, final String username, final String password, String email, final CognitoListener listener) {

        final CognitoUserAttributes userAttributes = new CognitoUserAttributes();
        userAttributes.addAttribute("email", email.trim());
        // The null argument means no validation data is sent with the sign-up.
        getUserPool(context).signUpInBackground(username, password, userAttributes, null, new SignUpHandler() {
            @Override
            public void onSuccess(CognitoUser user, boolean signUpConfirmationState, CognitoUserCodeDeliveryDetails cognitoUserCodeDeliveryDetails) {
                // The confirmation state and code delivery details are not checked; login is
                // attempted whether or not the account still needs confirming.
                performLogin(context, username, password, listener);
            }

            @Override
            public void onFailure(Exception exception) {
                // Only the exception message reaches the listener, and it may be null.
                listener.onError(exception.getMessage());
            }
        });
    }

    /**
     * Sends the stored username and email to tracking. The email is null after a fresh login until
     * fetchUserAttributes has stored it, because performLogin saves a User built from the username
     * alone.
     */
    public void identifyUser(Context context) {
        TrackingManager.getInstance().identifyUser(context, AppSettings.getUserInfo(context).getUsername(), AppSettings.getUserInfo(context).getEmail());
    }

    /**
     * Rebuilds the pool, picks the default mesh credentials, records credentials type 1 and starts
     * the session flow. configureDefaultCredentials runs before type 1 is written, so it reads the
     * type that was stored before this call. On success, listener.onSuccess fires only after the
     * identity id has been resolved.
     */
    public void performLogin(final Context context, final String username, final String password, final CognitoListener listener) {
        config(context);
        DefaultCredentialsManager.getInstance().configureDefaultCredentials(context);
        // Type 1 makes the next configureDefaultCredentials pick the nora mesh pair instead of the
        // smartlite pair used for type 0.
        AppSettings.setCredentialsType(context, 1);
        AuthenticationHandler authHandler = new AuthenticationHandler() {
            @Override
            public void onSuccess(CognitoUserSession userSession, CognitoDevice cognitoDevice) {
                // Must come before setCredentialsProvider, which calls identifyUser and reads this
                // stored user.
                AppSettings.setUserInfo(context, new User(username));
                // The provider must exist before getUserIdentityId, because mUserIdentity calls
                // getIdentityId on it.
                setCredentialsProvider(context, userSession);
                getUserIdentityId(listener);
            }

            @Override
            public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String userId) {
                AuthenticationDetails authenticationDetails =
                        new AuthenticationDetails(username, password, null);
                authenticationContinuation.setAuthenticationDetails(authenticationDetails);
                authenticationContinuation.continueTask();
            }

            @Override
            public void getMFACode(MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation) {

            }

            @Override
            public void authenticationChallenge(ChallengeContinuation challengeContinuation) {
                // The challenge is continued without setting any response on it.
                challengeContinuation.continueTask();
            }

            @Override
            public void onFailure(Exception e) {
                listener.onError(e.getMessage());
            }
        };

        // getUser() takes no username; the pool learns which user is signing in from the details
        // supplied in getAuthenticationDetails.
        getUserPool(context).getUser().getSessionInBackground(authHandler);
    }


    public String getIdentityUserId() {return mIdentityUserId;}

    /**
     * Resolves the identity id on the scheduler from NoraSchedulersHelper and delivers the result
     * on the main thread. getIdentityId may have to call the identity service, which must not
     * block the UI. The subscription is not kept, hence the CheckResult suppression.
     */
    @SuppressLint("CheckResult")
    private void getUserIdentityId(final CognitoListener listener) {
        mUserIdentity.subscribeOn(NoraSchedulersHelper.observeOnSchedulerSingle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String identityId) {
                        // Stored before listener.onSuccess so the listener can already read it
                        // through getIdentityUserId.
                        mIdentityUserId = identityId;
                        listener.onSuccess();

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The cause is dropped; the listener always receives this fixed message.
                        listener.onError("An Error with login was occurred, please try again");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Builds a new caching provider for the identity pool and links it to the user-pool session.
     * The logins map key is "cognito-idp.us-east-1.amazonaws.com/" followed by POOL_ID, and its
     * value is the session's ID token. The region in that key must match the US_EAST_1 pool.
     */
    private void setCredentialsProvider(final Context context, final CognitoUserSession session) {
        credentialsProvider = new CognitoCachingCredentialsProvider(context, IDENTITY_POOL_ID, Regions.US_EAST_1);

        final Map<String, String> logins = new HashMap<>();
        logins.put("cognito-idp.us-east-1.amazonaws.com/" + POOL_ID, session.getIdToken().getJWTToken());
        credentialsProvider.setLogins(logins);
        // Creates the sync manager only if none exists yet. An existing one is reused as it is,
        // keeping the provider it was built with.
        getSyncManager(context);
        identifyUser(context);
    }

    /**
     * Lazily creates the sync manager from the current credentialsProvider and reuses it until
     * performLogout sets it back to null.
     */
    private CognitoSyncManager getSyncManager(Context context) {
        if (cognitoSyncManager == null) {
            cognitoSyncManager = new CognitoSyncManager(context, Regions.US_EAST_1, credentialsProvider);
        }
        return cognitoSyncManager;
    }
    /**
     * Cold observable: each subscription calls getIdentityId again. It emits either one value or
     * one error, and never onComplete. The error wraps e.getCause() rather than e itself, so the
     * wrapped cause can be null.
     */
    private Observable<String> mUserIdentity = new Observable<String>() {
        @Override
        protected void subscribeActual(Observer<? super String> observer) {
            try {
                String identityId = credentialsProvider.getIdentityId();
                observer.onNext(identityId);
            } catch (Exception e) {
                observer.onError(new Error(e.getCause()));
                Log.e(TAG, "ERROR GETTING IDENTITY ID: " + e.getLocalizedMessage());
            }
        }
    };

    /**
     * Resumes the session of the pool's current user without a password, for calls made after
     * login. On success it rebuilds the credentials provider from the new session and calls
     * identifyUser again, so every dataset read and attribute fetch replaces the provider.
     */
    private void getAuthenticatedSession(final Context context, final CognitoListener listener) {
        AuthenticationHandler authHandler = new AuthenticationHandler() {
            @Override
            public void onSuccess(CognitoUserSession userSession, CognitoDevice cognitoDevice) {
                setCredentialsProvider(context, userSession);
                listener.onSuccess();
            }

            @Override
            public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String userId) {
                // No details are set before continuing, because this flow has no password to give.
                authenticationContinuation.continueTask();
            }

            @Override
            public void getMFACode(MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation) {

            }

            @Override
            public void authenticationChallenge(ChallengeContinuation challengeContinuation) {
                challengeContinuation.continueTask();
            }

            @Override
            public void onFailure(Exception e) {
                listener.onError(e.getMessage());
            }
        };

        // getCurrentUser picks the user the pool last signed in, unlike performLogin, which names
        // the user through the authentication details.
        getUserPool(context).getCurrentUser().getSessionInBackground(authHandler);
    }

    /**
     * Signs the stored user out globally. Both outcomes wipe the local sync data, clear the app
     * settings, drop the sync manager and report onSuccess, so callers never see a logout error.
     * The local sign-out and provider clearing happen only after a successful global sign-out; a
     * failure is only tracked.
     */
    public void performLogout(final Context context, final CognitoListener listener) {
        getUserPool(context).getUser(AppSettings.getUserInfo(context).getUsername()).globalSignOutInBackground(new GenericHandler() {
            @Override
            public void onSuccess() {
                // wipeData runs while the sync manager still exists; it is set to null further
                // down.
                getSyncManager(context).wipeData();
                // The username is read from AppSettings before cleanSettings erases it three lines
                // later.
                getUserPool(context).getUser(AppSettings.getUserInfo(context).getUsername()).signOut();
                credentialsProvider.clearCredentials();
                credentialsProvider.clear();
                AppSettings.cleanSettings(context);
                // Setting this to null makes the next login build a sync manager bound to its own
                // new provider.
                cognitoSyncManager = null;
                listener.onSuccess();
            }

            @Override
            public void onFailure(Exception e) {
                Properties errorProperties = new Properties();
                errorProperties.put(TrackingManager.PROPERTY_LOGOUT_ERROR_CAUSE, e.getLocalizedMessage());
                TrackingManager.getInstance().trackEvent(context, TrackingManager.APP_EVENT_LOGOUT_ERROR, errorProperties);
                getSyncManager(context).wipeData();
                AppSettings.cleanSettings(context);
                cognitoSyncManager = null;
                // Reported as success so the app still returns to a logged-out state after the
                // local data has been wiped.
                listener.onSuccess();
            }
        });
    }

    /**
     * Starts password recovery for the trimmed username. getResetCode hands the SDK continuation
     * to the caller, who sets the code and new password on it and continues it. onSuccess fires
     * after that step completes.
     */
    public void passwordRecovery(final Context context,  final String username, final CallbackContext<ForgotPasswordContinuation> listener)
    {
        ForgotPasswordHandler forgotPasswordHandler = new ForgotPasswordHandler() {
            @Override
            public void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public void getResetCode(ForgotPasswordContinuation forgotPasswordContinuation) {
                listener.sendResultData(forgotPasswordContinuation);

            }

            @Override
            public void onFailure(Exception e) {
                listener.onError(e.getMessage());
            }
        };
        getUserPool(context).getUser(username.trim()).forgotPasswordInBackground(forgotPasswordHandler);
    }

    /**
     * Succeeds only when an identity id can be resolved and a user is stored in AppSettings. If
     * the identity resolves but no user is stored, onError receives an empty message.
     */
    public void isUserLogged(final Context context, final CognitoListener callback) {
        getUserIdentityId(new CognitoListener() {
            @Override
            public void onSuccess() {
                if(AppSettings.getUserInfo(context) != null)
                {
                    callback.onSuccess();
                }
                else {
                    callback.onError("");
                }
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Returns the configured pool, running config first if none has been built yet.
     */
    public CognitoUserPool getUserPool(Context context)
    {
        if(userPool == null){
            config(context);
        }
        return userPool;
    }

    //region Dataset Methods
    private Dataset getDataset(Context context, String datasetName) {
        // openOrCreateDataset creates the named local dataset when it does not exist yet.
        return getSyncManager(context).openOrCreateDataset(datasetName);
    }

    /**
     * Pushes local changes of one dataset and pulls remote ones. On conflict the local record
     * wins. A dataset deleted or merged remotely is not accepted, since both callbacks return
     * false.
     */
    private void syncDataset(Context context, final String datasetName) {
        Dataset dataset = getDataset(context, datasetName);
        dataset.synchronize(new Dataset.SyncCallback() {
            @Override
            public void onSuccess(Dataset dataset, List<Record> newRecords) {
                Log.d(TAG, "Entity saved");
            }

            @Override
            public void onFailure(DataStorageException dse) {
            }

            @Override
            public boolean onConflict(Dataset dataset, List<SyncConflict> conflicts) {
                List<Record> resolved = new ArrayList<Record>();
                for (SyncConflict conflict : conflicts) {
                    // Each conflict keeps the local value, so the device's latest put or remove
                    // overrides the remote copy.
                    resolved.add(conflict.resolveWithLocalRecord());
                }
                dataset.resolve(resolved);
                // Returning true lets the sync go on with the resolved records.
                return true;
            }

            @Override
            public boolean onDatasetDeleted(Dataset dataset, String datasetName) {
                return false;
            }

            @Override
            public boolean onDatasetsMerged(Dataset dataset, List<String> datasetNames) {
                return false;
            }
        });
    }

    /**
     * Writes one record to the local dataset first and then syncs. The local put stands even if
     * the sync call throws; that exception is only logged.
     */
    private void saveEntity(Context context, String entityValue, String entityKey, String entityId) {
        Dataset dataset = getDataset(context, entityKey);
        dataset.put(entityId, entityValue);
        try {
            syncDataset(context, entityKey);
        }catch (Exception e){
            Log.e("Cognito Manager", e.getMessage());
        }
    }

    /**
     * Removes one record locally and then syncs, with the same logging of a thrown sync exception
     * as saveEntity.
     */
    private void removeEntity(Context context, String entityKey, String entityId) {
        Dataset dataset = getDataset(context, entityKey);
        dataset.remove(entityId);
        try {
            syncDataset(context, entityKey);
        }catch (Exception e){
            Log.e("Cognito Manager", e.getMessage());
        }
    }
    //endregion

    //region User
    public void fetchUserAttributes(final Context context, final String attributeKey) {
        // After refreshing the session, reads the user's pool attributes and stores the value of
        // attributeKey as the stored user's email, whatever key is passed. If the attribute is
        // absent the map lookup gives null and the email becomes null. Failures are only logged.
        getAuthenticatedSession(context, new CognitoListener() {
            @Override
            public void onSuccess() {
                getUserPool(context).getUser(AppSettings.getUserInfo(context).getUsername()).getDetailsInBackground(new GetDetailsHandler() {
                    @Override
                    public void onSuccess(CognitoUserDetails cognitoUserDetails) {
                        User user = AppSettings.getUserInfo(context);
                        user.setEmail(cognitoUserDetails.getAttributes().getAttributes().get(attributeKey));
                        AppSettings.setUserInfo(context, user);
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        Log.e(TAG, "Error on details getter " + exception.getMessage());
                    }
                });
            }

            @Override
            public void onError(String errorMessage) {
                Log.e(TAG, "Error on details getter " + errorMessage);
            }
        });

    }

    /**
     * Plain holder stored through AppSettings. The email stays null until fetchUserAttributes
     * fills it.
     */
    public static class User {
        private String username;
        private String email;

        public User(String username) {
            this.username = username;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }
    //endregion

    //region All Entities
    private void getAllEntities(Context context, String key, final ProcessResponse<JSONArray> listener) {
        // After refreshing the session, hands the listener the locally cached records at once,
        // then synchronizes and hands it the sync result. One request can therefore call onSuccess
        // twice, first with cached data and then with the synced records, or with null when the
        // sync returns no record list.
        getAuthenticatedSession(context, new CognitoListener() {
            @Override
            public void onSuccess() {
                try {
                    // A failure reading the local copy is only logged; the sync below still runs
                    // and can still deliver data.
                    List<Record> records = getDataset(context, key).getAllRecords();
                    listener.onSuccess(buildJSONData(records));
                }catch (Exception e){
                    Log.e(TAG, e.getMessage());
                }
                getDataset(context, key).synchronize(new Dataset.SyncCallback() {
                    @Override
                    public void onSuccess(Dataset dataset, List<Record> newRecords) {
                        if (newRecords != null) {
                            listener.onSuccess(buildJSONData(newRecords));
                        }else {
                            // A null here is mapped to an empty list by getZones, getScenes and
                            // getTimers, but to an error by getSavedFixtures.
                            listener.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFailure(DataStorageException e) {
                        listener.onError(e.getMessage());
                    }

                    @Override
                    public boolean onConflict(Dataset dataset, List<SyncConflict> conflicts) {
                        // Conflicts are left unresolved here, unlike syncDataset, which resolves
                        // them with the local record.
                        return false;
                    }

                    @Override
                    public boolean onDatasetDeleted(Dataset dataset, String datasetName) {
                        return false;
                    }

                    @Override
                    public boolean onDatasetsMerged(Dataset dataset, List<String> datasetNames) {
                        return false;
                    }
                });
            }

            @Override
            public void onError(String errorMessage) {
                listener.onError(errorMessage);
            }
        });
    }

    /**
     * Copies each record's string value into a JSON array in record order and skips records whose
     * value is null. Records with values a, null, b give the array ["a","b"].
     */
    private JSONArray buildJSONData(List<Record> records) {
        JSONArray jsonData = new JSONArray();
        for (Record resultRecord : records) {
            // Verify value
            if (resultRecord.getValue() != null) {
                jsonData.put(resultRecord.getValue());
            }
        }
        return jsonData;
    }
    //endregion

    //region Zones
    public void upsertZone(Context context, TelinkZone zone) {
        // Serializes the zone and saves it under a key built from the zone's address. removeZone
        // builds the key with the same helper, so both address the same record. A serialization
        // error is logged and nothing is saved.
        try {
            String cognitoZone = CognitoMapBuilder.buildCognitoZone(zone);
            saveEntity(context, cognitoZone, ZONES_KEY, StringsHelper.buildCognitoZoneInt32Key(zone.getAddress()));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * A null result or a mapping error still delivers a list, possibly empty, so a second callback
     * can follow the cached list with an empty one. Errors from getAllEntities are passed on to
     * the listener.
     */
    public void getZones(Context context, final ProcessResponse<List<TelinkZone>> listener) {

        getAllEntities(context, ZONES_KEY, new ProcessResponse<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result) {
                // A new list is made on each callback, so a second delivery replaces the first and
                // is not appended to it.
                List<TelinkZone> zones = new ArrayList<>();
                if (result != null) {
                    try {
                        zones.addAll(CognitoMapBuilder.buildZonesFromCognito(result));
                    } catch (Exception e) {
                        Log.e("Cognito Manager", e.getMessage());
                    }
                }
                listener.onSuccess(zones);
            }

            @Override
            public void onError(String errorMessage) {
                listener.onError(errorMessage);
            }
        });
    }

    public void removeZone(Context context, TelinkZone zone) {
        // Uses the same address-based key as upsertZone.
        removeEntity(context, ZONES_KEY, StringsHelper.buildCognitoZoneInt32Key(zone.getAddress()));

    }
    //endregion

    //region Scenes
    public void upsertScene(Context context, TelinkScene scene) {
        // Same flow as upsertZone, keyed by the scene's address through the scene key helper that
        // removeScene also uses.
        try {
            String cognitoScene = CognitoMapBuilder.buildCognitoScene(scene);
            saveEntity(context, cognitoScene, SCENES_KEY, StringsHelper.buildCognitoSceneInt32Key(scene.getAddress()));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Like getZones: a null result or a mapping failure gives an empty list, and the listener may
     * be called twice per request.
     */
    public void getScenes(Context context, final ProcessResponse<List<TelinkScene>> listener) {
        getAllEntities(context, SCENES_KEY, new ProcessResponse<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result) {
                List<TelinkScene> scenes = new ArrayList<>();
                if(result != null){
                    try {
                        scenes.addAll(CognitoMapBuilder.buildScenesFromCognito(result));
                    } catch (Exception e) {
                        Log.e("Cognito Manager", e.getMessage());
                    }
                }
                listener.onSuccess(scenes);
            }

            @Override
            public void onError(String errorMessage) {
                listener.onError(errorMessage);
            }
        });
    }

    public void removeScene(Context context, TelinkScene scene) {
        // Uses the same address-based key as upsertScene.
        removeEntity(context, SCENES_KEY, StringsHelper.buildCognitoSceneInt32Key(scene.getAddress()));
    }
    //endregion

    //region Fixtures
    private void getFixtures(Context context, ProcessResponse<JSONArray> listener) {
        // Passes the raw JSON array through without mapping it.
        getAllEntities(context, FIXTURES_KEY, listener);
    }

    /**
     * Unlike the other getters, a null result is reported as the error "result null" rather than
     * an empty list. A mapping failure still reports success with an empty list. The listener type
     * comes from the interfaces package, not the nested ProcessResponse.
     */
    public void getSavedFixtures(Context context, final com.evravik.noralighting.managers.interfaces.ProcessResponse<List<TelinkLight>> listener) {
        getFixtures(context, new ProcessResponse<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result) {
                List<TelinkLight> fixtures = new ArrayList<>();
                if(result != null) {
                    try {
                        // The mapped list replaces the empty default; if mapping throws, the empty
                        // list is delivered.
                        fixtures = CognitoMapBuilder.buildFixturesFromCognito(result);
                    } catch (Exception e) {
                        Log.e("Cognito Manager", e.getMessage());
                    }
                    listener.onSuccess(fixtures);
                } else {
                    listener.onError("result null");
                }
            }

            @Override
            public void onError(String errorMessage) {
                listener.onError(errorMessage);
            }
        });
    }

    public void removeFixture(Context context, TelinkLight fixture) {
        // Fixtures are keyed by their full address through buildCognitoEntityKey, the same key
        // upsertFixture writes.
        removeEntity(context, FIXTURES_KEY, StringsHelper.buildCognitoEntityKey(fixture.getFullAddress()));
    }

    public void upsertFixture(Context context, TelinkLight fixture) {
        try {
            String cognitoFixture = CognitoMapBuilder.buildCognitoFixture(fixture);
            // Same key as removeFixture; a JSON serialization error is logged and nothing is
            // saved.
            saveEntity(context, cognitoFixture, FIXTURES_KEY, StringsHelper.buildCognitoEntityKey(fixture.getFullAddress()));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }
    //endregion

    //region Timers
    public void getTimers(Context context, final ProcessResponse<List<TelinkTimer>> listener) {
        // Like getZones: a null result or a mapping failure gives an empty list, and the listener
        // may be called twice per request.
        getAllEntities(context, TIMERS_KEY, new ProcessResponse<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result) {
                List<TelinkTimer> timers = new ArrayList<>();
                if(result != null) {
                    try {
                        timers.addAll(CognitoMapBuilder.buildTimersFromCognito(result));
                    }catch (Exception e){
                        Log.e(TAG, e.getMessage());
                    }
                }
                listener.onSuccess(timers);
            }

            @Override
            public void onError(String errorMessage) {
                listener.onError(errorMessage);
            }
        });
    }

    public void upsertTimer(Context context, TelinkTimer timer) {
        try {
            String cognitoTimer = CognitoMapBuilder.buildCognitoTimers(timer);
            // The key comes from the timer id, not an address; id 12 gives "Optional(12)".
            saveEntity(context, cognitoTimer, TIMERS_KEY, String.format(Locale.US,TEMPORAL_TIMER_ID_FORMAT, timer.getId()));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void removeTimer(Context context, TelinkTimer timer) {
        // Same key format as upsertTimer, so the record it saved is the one removed.
        removeEntity(context, TIMERS_KEY, String.format(Locale.US, TEMPORAL_TIMER_ID_FORMAT, timer.getId()));
    }
    //endregion

    //region interfaces
    public interface CognitoListener{
        /**
         * Callback for auth operations. Errors carry only a message string, which may be null or
         * empty, never the exception.
         */
        void onSuccess();
        void onError(String error);
    }
    public interface ProcessResponse<T>{
        /**
         * Result callback for reads. onSuccess may run twice for one request, with cached and then
         * synced data, and in the raw JSONArray form the result may be null.
         */
        void onSuccess(T result);
        void onError(String errorMessage);
    }
    //endregion
}
