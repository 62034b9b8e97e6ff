// Stand-in for the user pool's second-factor continuation. The stand-in pool asks no second
// factor, so nothing implements it; it is the type AuthenticationHandler.getMFACode takes.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

public interface MultiFactorAuthenticationContinuation {
}
