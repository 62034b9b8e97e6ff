// Stand-in for the SDK's anonymous credentials: the stand-in service client signs no requests.
package com.amazonaws.auth;

/**
 * The credentials a service client starts with before anyone signs in; they hold no keys.
 */
public class AnonymousAWSCredentials {
}
