// Stand-in for the SDK's service error: the stand-in user pool reports a refused request with it.
package com.amazonaws;

/**
 * The message reads "<error message> (Service: <service>; Error Code: <error code>)", so callers
 * that keep the text before " (" show only the error message.
 */
public class AmazonServiceException extends RuntimeException {

    public AmazonServiceException(String errorMessage, String errorCode, String serviceName) {
        super(errorMessage + " (Service: " + serviceName + "; Error Code: " + errorCode + ")");
    }
}
