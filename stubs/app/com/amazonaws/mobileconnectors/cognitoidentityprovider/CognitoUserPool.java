// Stand-in for the user pool client: no user pool service can be reached here, so the accounts
// are kept on the device.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.amazonaws.services.cognitoidentityprovider.AmazonCognitoIdentityProviderClient;
import com.google.gson.Gson;

import java.util.Map;
import java.util.UUID;

/**
 * Accounts live in the SharedPreferences file "cognito_user_pool.<pool id>": the key
 * "user.<username>" holds an account as JSON {"password", "attributes": {"sub", "email", ...},
 * "code"}, "code" being there only while a password reset waits for it, and the key "currentUser"
 * names the user whose session is kept on the device. The work of each *InBackground method is
 * posted to the main looper, and its handler is called there.
 */
public class CognitoUserPool {
    private static final String SERVICE = "AmazonCognitoIdentityProvider";
    private static final String USER_PREFIX = "user.";
    private static final String CURRENT_USER = "currentUser";
    private static final int MIN_PASSWORD_LENGTH = 8;

    private final SharedPreferences preferences;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    /**
     * The client id, client secret and service client would reach the pool's service; the
     * stand-in keeps the pool on the device and needs only the pool id.
     */
    public CognitoUserPool(Context context, String userPoolId, String clientId, String clientSecret, AmazonCognitoIdentityProviderClient client) {
        preferences = context.getSharedPreferences("cognito_user_pool." + userPoolId, Context.MODE_PRIVATE);
    }

    /**
     * Stores a confirmed account with the attributes and a new "sub"; answers onSuccess with
     * signUpConfirmationState true and no code delivery details, as no code needs sending.
     */
    public void signUpInBackground(final String userId, final String password, final CognitoUserAttributes userAttributes,
                                   Map<String, String> validationData, final SignUpHandler callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (preferences.contains(USER_PREFIX + userId)) {
                    callback.onFailure(error("User already exists", "UsernameExistsException"));
                } else if (isPasswordTooShort(password)) {
                    callback.onFailure(passwordPolicyError());
                } else {
                    Account account = new Account();
                    account.password = password;
                    account.attributes = userAttributes.getAttributes();
                    account.attributes.put("sub", UUID.randomUUID().toString());
                    saveAccount(userId, account);
                    callback.onSuccess(getUser(userId), true, null);
                }
            }
        });
    }

    /**
     * A user with no username yet: signing it in asks the handler for the details.
     */
    public CognitoUser getUser() {
        return new CognitoUser(this, null);
    }

    public CognitoUser getUser(String userId) {
        return new CognitoUser(this, userId);
    }

    /**
     * The user whose session is kept on the device, or a user with no username when none is.
     */
    public CognitoUser getCurrentUser() {
        return new CognitoUser(this, preferences.getString(CURRENT_USER, null));
    }

    void post(Runnable work) {
        mainHandler.post(work);
    }

    /**
     * The username itself when such an account exists, else the username of the account with
     * that email, else null.
     */
    String findUsername(String userId) {
        if (userId == null || preferences.contains(USER_PREFIX + userId)) {
            return userId;
        }
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(USER_PREFIX)
                    && userId.equalsIgnoreCase(gson.fromJson((String) entry.getValue(), Account.class).attributes.get("email"))) {
                return entry.getKey().substring(USER_PREFIX.length());
            }
        }
        return null;
    }

    Account getAccount(String username) {
        return gson.fromJson(preferences.getString(USER_PREFIX + username, null), Account.class);
    }

    void saveAccount(String username, Account account) {
        preferences.edit().putString(USER_PREFIX + username, gson.toJson(account)).apply();
    }

    String getCurrentUsername() {
        return preferences.getString(CURRENT_USER, null);
    }

    void setCurrentUsername(String username) {
        preferences.edit().putString(CURRENT_USER, username).apply();
    }

    boolean isPasswordTooShort(String password) {
        return password.length() < MIN_PASSWORD_LENGTH;
    }

    AmazonServiceException passwordPolicyError() {
        return error("Password did not conform with policy: Password not long enough", "InvalidPasswordException");
    }

    AmazonServiceException error(String errorMessage, String errorCode) {
        return new AmazonServiceException(errorMessage, errorCode, SERVICE);
    }

    /**
     * An account as stored under "user.<username>".
     */
    static class Account {
        String password;
        Map<String, String> attributes;
        String code;
    }
}
