// Stand-in for the SDK's client settings: the stand-in service client makes no network calls, so it
// has no settings to hold.
package com.amazonaws;

/**
 * Passed to the service client as the app's code builds it; carries no settings.
 */
public class ClientConfiguration {
}
