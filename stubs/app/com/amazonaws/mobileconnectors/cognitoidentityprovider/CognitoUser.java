// Stand-in for a user pool user: signs in, resets the password, reads the attributes and signs out
// against the accounts the stand-in CognitoUserPool keeps on the device.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.util.Log;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoIdToken;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;

/**
 * Each *InBackground method and each continueTask posts its work to the main looper and calls
 * the handler there. A user is signed in while the pool names it as its current user.
 */
public class CognitoUser {
    /**
     * Tag of the log line that carries a password reset's verification code.
     */
    private static final String TAG = "CognitoUserPool";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final CognitoUserPool pool;
    private final String userId;

    CognitoUser(CognitoUserPool pool, String userId) {
        this.pool = pool;
        this.userId = userId;
    }

    /**
     * A signed-in user gets its session at once; otherwise the handler is asked for the details
     * and the sign-in goes on when it continues the task.
     */
    public void getSessionInBackground(final AuthenticationHandler callback) {
        pool.post(new Runnable() {
            @Override
            public void run() {
                if (isSignedIn()) {
                    callback.onSuccess(buildSession(userId), null);
                } else {
                    callback.getAuthenticationDetails(new AuthenticationContinuation() {
                        @Override
                        public void continueTask() {
                            final AuthenticationDetails details = authenticationDetails;
                            pool.post(new Runnable() {
                                @Override
                                public void run() {
                                    authenticate(details, callback);
                                }
                            });
                        }
                    }, userId);
                }
            }
        });
    }

    private void authenticate(AuthenticationDetails details, AuthenticationHandler callback) {
        if (details == null) {
            callback.onFailure(pool.error("Missing authentication details", "InvalidParameterException"));
            return;
        }
        String username = pool.findUsername(details.getUserId());
        if (username == null) {
            callback.onFailure(pool.error("User does not exist.", "UserNotFoundException"));
        } else if (!pool.getAccount(username).password.equals(details.getPassword())) {
            callback.onFailure(pool.error("Incorrect username or password.", "NotAuthorizedException"));
        } else {
            pool.setCurrentUsername(username);
            callback.onSuccess(buildSession(username), null);
        }
    }

    private CognitoUserSession buildSession(String username) {
        return new CognitoUserSession(new CognitoIdToken(pool.getAccount(username).attributes.get("sub")));
    }

    /**
     * The user is found by username or by email. A six-digit verification code is kept with the
     * account (its "code") and written to the log under the tag "CognitoUserPool", as no email
     * can be sent; then getResetCode gets the continuation that checks it.
     */
    public void forgotPasswordInBackground(final ForgotPasswordHandler callback) {
        pool.post(new Runnable() {
            @Override
            public void run() {
                final String username = pool.findUsername(userId);
                if (username == null) {
                    callback.onFailure(pool.error("User does not exist.", "UserNotFoundException"));
                    return;
                }
                CognitoUserPool.Account account = pool.getAccount(username);
                account.code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
                pool.saveAccount(username, account);
                Log.i(TAG, "Verification code for " + username + " sent to " + account.attributes.get("email") + ": " + account.code);
                callback.getResetCode(new ForgotPasswordContinuation() {
                    @Override
                    public void continueTask() {
                        final String code = verificationCode;
                        final String newPassword = password;
                        pool.post(new Runnable() {
                            @Override
                            public void run() {
                                confirmPassword(username, code, newPassword, callback);
                            }
                        });
                    }
                });
            }
        });
    }

    private void confirmPassword(String username, String code, String newPassword, ForgotPasswordHandler callback) {
        CognitoUserPool.Account account = pool.getAccount(username);
        if (account.code == null || !account.code.equals(code)) {
            callback.onFailure(pool.error("Invalid verification code provided, please try again.", "CodeMismatchException"));
        } else if (pool.isPasswordTooShort(newPassword)) {
            callback.onFailure(pool.passwordPolicyError());
        } else {
            account.password = newPassword;
            account.code = null;
            pool.saveAccount(username, account);
            callback.onSuccess();
        }
    }

    /**
     * The account's attributes, for a signed-in user only.
     */
    public void getDetailsInBackground(final GetDetailsHandler callback) {
        pool.post(new Runnable() {
            @Override
            public void run() {
                if (!isSignedIn()) {
                    callback.onFailure(pool.error("User is not authenticated", "NotAuthorizedException"));
                    return;
                }
                CognitoUserAttributes attributes = new CognitoUserAttributes();
                for (Map.Entry<String, String> attribute : pool.getAccount(userId).attributes.entrySet()) {
                    attributes.addAttribute(attribute.getKey(), attribute.getValue());
                }
                callback.onSuccess(new CognitoUserDetails(attributes));
            }
        });
    }

    /**
     * Ends the user's session; a user not signed in gets onFailure.
     */
    public void globalSignOutInBackground(final GenericHandler callback) {
        pool.post(new Runnable() {
            @Override
            public void run() {
                if (!isSignedIn()) {
                    callback.onFailure(pool.error("User is not authenticated", "NotAuthorizedException"));
                    return;
                }
                pool.setCurrentUsername(null);
                callback.onSuccess();
            }
        });
    }

    /**
     * Forgets the session kept on the device, at once.
     */
    public void signOut() {
        if (isSignedIn()) {
            pool.setCurrentUsername(null);
        }
    }

    private boolean isSignedIn() {
        return userId != null && userId.equals(pool.getCurrentUsername());
    }
}
