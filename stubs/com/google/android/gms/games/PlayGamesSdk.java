// Stand-in for the Play Games services SDK (not the real library, no Google server here): initialize
// has nothing to set up, since no games API is called after it.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    /**
     * Does nothing; the real call sets up the Play Games SDK.
     */
    public static void initialize(Context context) {
    }
}
