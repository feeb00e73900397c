// Stand-in for Google Play services sign-in (not the real library, no Google server here): keeps the
// signed-in account (static state, tied to the application it was kept for, so a new application
// starts signed out) until signOut.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private static Context keptFor;
    /**
     * Kept in memory only; the real library stores the account in shared preferences, so it
     * survives a process restart.
     */
    private static GoogleSignInAccount kept;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        sameApp(activity);
        return new GoogleSignInClient(activity, options);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        sameApp(context);
        return kept;
    }

    /** True when the account is non-null and was granted every given scope. */
    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        if (account == null) return false;
        for (Scope scope : scopes) {
            if (!account.grantedScopeUris().contains(scope.getScopeUri())) return false;
        }
        return true;
    }

    /**
     * Reads the sign-in screen's result Intent: the account it carries (then kept as the signed-in
     * account), or else a failure with ApiException(Status) of the Intent's EXTRA_STATUS_CODE (12501,
     * canceled, when it has none).
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = GoogleSignInAccount.fromIntent(data);
        if (account == null) {
            int code = data.getIntExtra(GoogleSignInAccount.EXTRA_STATUS_CODE, 12501);
            return Tasks.forException(new ApiException(new Status(code)));
        }
        synchronized (GoogleSignIn.class) {
            kept = account;
        }
        return Tasks.forResult(account);
    }

    static synchronized void forget(Context context) {
        sameApp(context);
        kept = null;
    }

    /** Drops an account kept for another application (e.g. a previous process / test). */
    private static synchronized void sameApp(Context context) {
        Context app = context.getApplicationContext();
        if (keptFor != app) {
            kept = null;
            keptFor = app;
        }
    }
}
