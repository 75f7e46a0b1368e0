package com.mileren.newton.push;

import android.content.Intent;
import android.os.Bundle;

/**
 * A received push: the extras of its intent.
 */
public class PushObject {

    private final Bundle extras;

    public PushObject(Intent intent) {
        extras = intent.getExtras();
    }

    public Bundle getExtras() {
        return extras;
    }
}
