// Stand-in for the Twitter kit (sign-in and tweeting; not the real kit, no server here): the sign-in screen TwitterAuthClient starts for result. It shows nothing; a test answers for it by handing
// a result Intent (TwitterAuthClient.EXTRA_*) to the starting activity's onActivityResult.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;

public class SignInActivity extends Activity {
}
