// Stand-in for Google Play services sign-in (auth entry point; not the real library, no Google server
// or account picker here): Auth.GoogleSignInApi reads the result Intent of the sign-in screen.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class Auth {

    /**
     * Reads the account from the result Intent (see GoogleSignInAccount extras) and keeps it as the
     * signed-in account; fails with status 12501 (sign-in canceled) when the Intent is null or
     * carries no account, or with the status code the Intent carries.
     */
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                return new GoogleSignInResult(task.getResult(), Status.RESULT_SUCCESS);
            }
            Exception e = task.getException();
            Status status = (e instanceof ApiException)
                    ? ((ApiException) e).getStatus()
                    : new Status(CommonStatusCodes.INTERNAL_ERROR, String.valueOf(e));
            return new GoogleSignInResult(null, status);
        }
    };

    private Auth() {
    }
}
