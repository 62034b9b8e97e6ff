// Stand-in for the user pool's challenge continuation. The stand-in pool asks no challenge, so
// nothing implements it; it is the type AuthenticationHandler.authenticationChallenge takes.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

public interface ChallengeContinuation {
    void continueTask();
}
