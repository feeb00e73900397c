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
    /** Status code of a sign-in the user canceled (or an Intent without an account). */
    static final int SIGN_IN_CANCELLED = 12501;

    private static Context keptFor;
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
        if (scopes == null) return true;
        for (Scope scope : scopes) {
            if (!account.grantedScopeUris().contains(scope.getScopeUri())) return false;
        }
        return true;
    }

    /**
     * Reads the sign-in screen's result Intent: the account it carries (then kept as the signed-in
     * account), or a failure with ApiException(Status) — the Intent's EXTRA_STATUS_CODE, else 12501
     * when the Intent is null or has no account.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.hasExtra(GoogleSignInAccount.EXTRA_STATUS_CODE)) {
            int code = data.getIntExtra(GoogleSignInAccount.EXTRA_STATUS_CODE, SIGN_IN_CANCELLED);
            return Tasks.forException(new ApiException(new Status(code)));
        }
        GoogleSignInAccount account = GoogleSignInAccount.fromIntent(data);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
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
        if (context == null) return;
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (keptFor != app) {
            if (keptFor != null) kept = null;
            keptFor = app;
        }
    }
}
