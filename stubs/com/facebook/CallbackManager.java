// Stand-in for the Facebook SDK (sign-in and sharing; not the real SDK, no server here): routes activity results
// (login request code 64206, share request code 64207) to the callbacks registered on it.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    /** Returns true when requestCode is one of this manager's own codes and a callback took the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
