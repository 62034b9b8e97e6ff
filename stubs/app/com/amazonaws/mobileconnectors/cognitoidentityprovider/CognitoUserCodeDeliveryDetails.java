// Stand-in for where a confirmation code was sent. The stand-in pool confirms each account at
// sign-up and sends no code, so SignUpHandler.onSuccess gets null for it; it is only the type that
// parameter takes.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

public class CognitoUserCodeDeliveryDetails {
}
