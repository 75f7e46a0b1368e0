package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): only what LoginActivity calls.
 * Hands an activity result to the receiver registered for its request code.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Registry();
        }
    }

    interface Receiver {
        void onActivityResult(int resultCode, Intent data);
    }

    class Registry implements CallbackManager {
        private final Map<Integer, Receiver> receivers = new HashMap<>();

        public void register(int requestCode, Receiver receiver) {
            receivers.put(requestCode, receiver);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Receiver receiver = receivers.get(requestCode);
            if (receiver == null) return false;
            receiver.onActivityResult(resultCode, data);
            return true;
        }
    }
}
