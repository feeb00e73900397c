// Stand-in for Google Play services sign-in (not the real library, no Google server here): what a
// sign-in asks for, kept as a set of real basement Scope objects.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
    /** Asks for the user id and basic profile. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestId().requestProfile().build();

    private final Set<String> scopeUris;

    private GoogleSignInOptions(Set<String> scopeUris) {
        this.scopeUris = new LinkedHashSet<>(scopeUris);
    }

    public Scope[] getScopeArray() {
        Scope[] out = new Scope[scopeUris.size()];
        int i = 0;
        for (String uri : scopeUris) out[i++] = new Scope(uri);
        return out;
    }

    String[] scopeUriArray() {
        return scopeUris.toArray(new String[0]);
    }

    /**
     * Only requestId and requestProfile; the real builder also has requestEmail, requestIdToken
     * and requestScopes.
     */
    public static final class Builder {
        private final Set<String> scopeUris = new LinkedHashSet<>();

        public Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            scopeUris.addAll(options.scopeUris);
        }

        public Builder requestId() {
            scopeUris.add(Scopes.OPEN_ID);
            return this;
        }

        public Builder requestProfile() {
            scopeUris.add(Scopes.PROFILE);
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopeUris);
        }
    }
}
