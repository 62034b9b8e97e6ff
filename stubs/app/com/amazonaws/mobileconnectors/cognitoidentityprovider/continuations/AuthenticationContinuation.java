// Stand-in for the user pool's sign-in continuation: handed to getAuthenticationDetails, it takes
// the details and goes on with the sign-in.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

/**
 * The stand-in CognitoUser supplies continueTask, which checks the details set here (none set
 * fails the sign-in).
 */
public abstract class AuthenticationContinuation {
    protected AuthenticationDetails authenticationDetails;

    public void setAuthenticationDetails(AuthenticationDetails authenticationDetails) {
        this.authenticationDetails = authenticationDetails;
    }

    public abstract void continueTask();
}
