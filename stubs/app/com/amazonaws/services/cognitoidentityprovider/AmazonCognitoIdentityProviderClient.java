// Stand-in for the user pool service client: no service can be reached here, so the stand-in user
// pool keeps its accounts on the device and this client only holds what it was configured with.
package com.amazonaws.services.cognitoidentityprovider;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.regions.Region;

public class AmazonCognitoIdentityProviderClient {
    private final AnonymousAWSCredentials credentials;
    private final ClientConfiguration clientConfiguration;
    private Region region;

    public AmazonCognitoIdentityProviderClient(AnonymousAWSCredentials credentials, ClientConfiguration clientConfiguration) {
        this.credentials = credentials;
        this.clientConfiguration = clientConfiguration;
    }

    public void setRegion(Region region) {
        this.region = region;
    }
}
