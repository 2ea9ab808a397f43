/*
 * Stand-in for the Facebook SDK's CallbackManager (facebook-core); see FacebookSdk for why. The real one
 * routes the login activity's result to the registered callbacks. The stand-in's login ends at once on the
 * button's click (see LoginButton), so no result is ever pending here.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
