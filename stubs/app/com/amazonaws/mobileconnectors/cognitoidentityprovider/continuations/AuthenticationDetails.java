// Stand-in for the user pool's sign-in details: the username and password to check.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

import java.util.Map;

/**
 * The validation data would go to the pool's sign-in triggers; the stand-in pool has none.
 */
public class AuthenticationDetails {
    private final String userId;
    private final String password;

    public AuthenticationDetails(String userId, String password, Map<String, String> validationData) {
        this.userId = userId;
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }
}
