// Stand-in for the identity pool credentials provider: no identity pool can be reached here, so the
// identity id is worked out on the device from the logins the app sets.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Gives the signed-in user an identity id "<region>:<uuid>" whose uuid is made from the identity
 * pool id and the logins (provider name and the token it gave). The user pool's token names the
 * account, so the same user gets the same id on every start and different users different ids.
 * The id is kept once worked out, until the logins change or the provider is cleared.
 */
public class CognitoCachingCredentialsProvider {
    private final String identityPoolId;
    private final Regions region;
    private Map<String, String> logins = new HashMap<>();
    private String identityId;

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        this.identityPoolId = identityPoolId;
        this.region = region;
    }

    public synchronized void setLogins(Map<String, String> logins) {
        this.logins = new HashMap<>(logins);
        identityId = null;
    }

    /**
     * Throws IllegalStateException when no login is set, as no unauthenticated identities are
     * given out.
     */
    public synchronized String getIdentityId() {
        if (identityId == null) {
            if (logins.isEmpty()) {
                throw new IllegalStateException("No login is set for identity pool " + identityPoolId);
            }
            StringBuilder source = new StringBuilder(identityPoolId);
            for (Map.Entry<String, String> login : new TreeMap<>(logins).entrySet()) {
                source.append('|').append(login.getKey()).append('=').append(login.getValue());
            }
            identityId = region.getName() + ":"
                    + UUID.nameUUIDFromBytes(source.toString().getBytes(StandardCharsets.UTF_8));
        }
        return identityId;
    }

    /**
     * Drops what was handed out for the identity, here its id; the logins stay, so the next
     * getIdentityId works out the same id again.
     */
    public synchronized void clearCredentials() {
        identityId = null;
    }

    /**
     * Drops the identity id and the logins: nothing is handed out until setLogins runs again.
     */
    public synchronized void clear() {
        clearCredentials();
        logins.clear();
    }
}
