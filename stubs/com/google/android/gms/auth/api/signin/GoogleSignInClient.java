// Stand-in for Google Play services sign-in (not the real library, no Google server here): starts the
// sign-in screen, signs in silently from the kept account, signs out.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    /** An Intent for SignInScreenActivity carrying the requested scopes (EXTRA_REQUESTED_SCOPES). */
    public Intent getSignInIntent() {
        Intent intent = new Intent(activity, SignInScreenActivity.class);
        intent.putExtra(SignInScreenActivity.EXTRA_REQUESTED_SCOPES, options.scopeUriArray());
        return intent;
    }

    /** Succeeds with the kept account, or fails with ApiException(SIGN_IN_REQUIRED) when none is kept. */
    public Task<GoogleSignInAccount> silentSignIn() {
        // Answers from the in-memory account with no token refresh; the real client may contact
        // Google's servers first.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null) return Tasks.forResult(account);
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "no signed-in account")));
    }

    /** Forgets the kept account. */
    public Task<Void> signOut() {
        GoogleSignIn.forget(activity);
        return Tasks.forResult(null);
    }
}
