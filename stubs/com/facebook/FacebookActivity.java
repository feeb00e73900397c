// Stand-in for the Facebook SDK (sign-in and sharing; not the real SDK, no server here): the screen that
// LoginManager and ShareDialog start for result. It shows nothing; a test answers for it by handing a result
// Intent (see LoginManager.EXTRA_* and ShareDialog.EXTRA_*) to the starting activity's onActivityResult.
package com.facebook;

import android.app.Activity;

public class FacebookActivity extends Activity {
}
