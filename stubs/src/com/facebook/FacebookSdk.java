package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): only what LoginActivity calls.
 * The stand-in keeps no settings, so there is nothing to initialise.
 */
public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
