// Stand-in for Google Play services sign-in (not the real library, no Google server here): a signed-in
// account. It travels in the sign-in screen's result Intent as the extras named below.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {
    /** Result-Intent extra: the account id (String). An Intent without it carries no account. */
    public static final String EXTRA_ID = "com.google.android.gms.auth.api.signin.EXTRA_ID";
    /** Result-Intent extra: the id token (String, may be absent). */
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.api.signin.EXTRA_ID_TOKEN";
    /** Result-Intent extra: the display name (String, may be absent). */
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.EXTRA_DISPLAY_NAME";
    /** Result-Intent extra: the scope URIs the user granted (String[]). */
    public static final String EXTRA_GRANTED_SCOPES = "com.google.android.gms.auth.api.signin.EXTRA_GRANTED_SCOPES";
    /** Result-Intent extra: a failure status code (int, e.g. 12501 canceled, 7 network error). */
    public static final String EXTRA_STATUS_CODE = "com.google.android.gms.auth.api.signin.EXTRA_STATUS_CODE";

    private final String id;
    private final String idToken;
    private final String displayName;
    private final Set<String> grantedScopes;

    private GoogleSignInAccount(String id, String idToken, String displayName, Set<String> grantedScopes) {
        this.id = id;
        this.idToken = idToken;
        this.displayName = displayName;
        this.grantedScopes = grantedScopes;
    }

    /** The account an Intent carries, or null when it has no EXTRA_ID. */
    static GoogleSignInAccount fromIntent(Intent data) {
        String id = data.getStringExtra(EXTRA_ID);
        if (id == null) return null;
        return new GoogleSignInAccount(id, data.getStringExtra(EXTRA_ID_TOKEN), data.getStringExtra(EXTRA_DISPLAY_NAME),
                new HashSet<>(Arrays.asList(data.getStringArrayExtra(EXTRA_GRANTED_SCOPES))));
    }

    /**
     * Package-private here; the real account exposes getGrantedScopes() publicly, as a Set of
     * Scope.
     */
    Set<String> grantedScopeUris() {
        return grantedScopes;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }
}
