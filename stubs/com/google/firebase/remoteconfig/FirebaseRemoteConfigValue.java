// Stand-in for Firebase Remote Config (not the real SDK, no server here): one active value.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    /**
     * Only asString exists, unlike Firebase's value class, which also converts to boolean, long,
     * double and bytes.
     */
    public String asString() {
        return value;
    }
}
