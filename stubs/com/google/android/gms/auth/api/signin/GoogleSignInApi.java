// Stand-in for Google Play services sign-in (not the real library, no Google server here): the type of
// Auth.GoogleSignInApi.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {
    /**
     * Only this method; the real interface also has getSignInIntent, silentSignIn and signOut.
     */
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
