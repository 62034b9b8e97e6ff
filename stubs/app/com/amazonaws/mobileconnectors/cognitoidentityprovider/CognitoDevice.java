// Stand-in for a device remembered by the user pool. The stand-in pool remembers no devices, so
// AuthenticationHandler.onSuccess gets null for it; it is only the type that parameter takes.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

public class CognitoDevice {
}
