package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the game's activity (named in assets kim/cls.txt): the engine is not part of this
 * project, so this is a plain Activity.
 */
public class UnityPlayerActivity extends Activity {
}
