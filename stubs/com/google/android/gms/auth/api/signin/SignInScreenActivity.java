// Stand-in for Google Play services sign-in (not the real library, no Google server or account picker
// here): the sign-in screen GoogleSignInClient.getSignInIntent() starts. It shows nothing and waits;
// a test plays the user by delivering the result Intent built by resultIntent/failureIntent.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class SignInScreenActivity extends Activity {
    /** Sign-in Intent extra: the scope URIs the request asks for (String[]). */
    public static final String EXTRA_REQUESTED_SCOPES = "com.google.android.gms.auth.api.signin.EXTRA_REQUESTED_SCOPES";

    /**
     * Test hook: the result Intent of a user who accepted the request {@code signInIntent} (the
     * Intent getSignInIntent() gave) as this account. The account is granted the
     * scopes the request asked for.
     */
    public static Intent resultIntent(Intent signInIntent, String id, String idToken, String displayName) {
        Intent result = new Intent();
        result.putExtra(GoogleSignInAccount.EXTRA_ID, id);
        result.putExtra(GoogleSignInAccount.EXTRA_ID_TOKEN, idToken);
        result.putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, displayName);
        result.putExtra(GoogleSignInAccount.EXTRA_GRANTED_SCOPES, signInIntent.getStringArrayExtra(EXTRA_REQUESTED_SCOPES));
        return result;
    }

    /** Test hook: the result Intent of a sign-in that failed with {@code statusCode} (e.g. 12500, 7). */
    public static Intent failureIntent(int statusCode) {
        return new Intent().putExtra(GoogleSignInAccount.EXTRA_STATUS_CODE, statusCode);
    }
}
