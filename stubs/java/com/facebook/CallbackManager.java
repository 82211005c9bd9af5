// Stand-in for the Facebook SDK's callback manager: routes activity results to the handler
// registered for their request code.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
