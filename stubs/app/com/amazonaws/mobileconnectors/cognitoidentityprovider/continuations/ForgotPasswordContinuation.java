// Stand-in for the user pool's password-reset continuation: handed to getResetCode, it takes the
// verification code and the new password and goes on with the reset.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

/**
 * The stand-in CognitoUser supplies continueTask, which checks the code set here against the one
 * it sent.
 */
public abstract class ForgotPasswordContinuation {
    protected String password;
    protected String verificationCode;

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public abstract void continueTask();
}
