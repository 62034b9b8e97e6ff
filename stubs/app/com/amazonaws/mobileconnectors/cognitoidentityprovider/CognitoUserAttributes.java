// Stand-in for a user pool account's attributes (e.g. "email"), by name.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import java.util.HashMap;
import java.util.Map;

public class CognitoUserAttributes {
    private final Map<String, String> attributes = new HashMap<>();

    public void addAttribute(String attributeName, String attributeValue) {
        attributes.put(attributeName, attributeValue);
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
