// Stand-in for the user pool's id token: here the token is the account's "sub", the id the pool
// gave the account at sign-up, which names the user to the stand-in identity provider.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens;

public class CognitoIdToken {
    private final String jwtToken;

    public CognitoIdToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    public String getJWTToken() {
        return jwtToken;
    }
}
