// Stand-in for the Facebook SDK's activity-result router. The share dialog stand-in starts no
// activity, so no result is ever its own: it handles none.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // The SDK's own manager returns true for a request code with a registered callback.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
