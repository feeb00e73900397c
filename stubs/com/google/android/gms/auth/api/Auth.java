// Stand-in for Google Play services sign-in (auth entry point; not the real library, no Google server
// or account picker here): Auth.GoogleSignInApi reads the result Intent of the sign-in screen.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class Auth {

    /**
     * Reads the account from the result Intent (see GoogleSignIn.getSignedInAccountFromIntent) and
     * keeps it as the signed-in account, or fails with the status the Intent carries.
     */
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                return new GoogleSignInResult(task.getResult(), Status.RESULT_SUCCESS);
            }
            return new GoogleSignInResult(null, ((ApiException) task.getException()).getStatus());
        }
    };

    private Auth() {
    }
}
