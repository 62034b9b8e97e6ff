// Stand-in for a user pool account's details, as getDetailsInBackground gives them.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

public class CognitoUserDetails {
    private final CognitoUserAttributes attributes;

    CognitoUserDetails(CognitoUserAttributes attributes) {
        this.attributes = attributes;
    }

    public CognitoUserAttributes getAttributes() {
        return attributes;
    }
}
