/*
 * Robolectric tests for Starter, the launch activity that routes the user. A RUN action opens the
 * game. Any other launch hands over to the mother app's Drawer activity when the mother package,
 * or its debug variant, has a launcher activity installed, and otherwise opens KimPopupActivity.
 * In each case Starter must be finishing once it has started the next activity.
 */
package com.mileren.kim.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixverix.KimPopupActivity;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class StarterTest {

    static final String MOTHER = "com.mileren.kim.app";

    /** Installs the mother app (or its variant) with a launcher activity, as the device would have it. */
    public static void installMotherApp(String pkg) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The launcher class name keeps MOTHER's prefix even for the debug package, so only the
        // package part varies.
        ComponentName launcher = new ComponentName(pkg, MOTHER + ".Launcher");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
    }

    /**
     * The intent's action alone chooses the route under test.
     */
    private Activity start(String action) {
        return Robolectric.buildActivity(Starter.class, new Intent(action)).setup().get();
    }

    @Test
    public void motherAppLaunchStartsTheGame() {
        Activity starter = start("android.intent.action.RUN");
        Intent next = shadowOf(starter).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(starter.isFinishing());
    }

    @Test
    public void otherLaunchHandsOverToTheMotherApp() {
        installMotherApp(MOTHER);
        Activity starter = start(Intent.ACTION_MAIN);
        Intent next = shadowOf(starter).getNextStartedActivity();
        assertEquals(new ComponentName(MOTHER, "com.mileren.kim.app.Activity.Drawer"), next.getComponent());
        assertEquals("android.intent.action.RUN", next.getAction());
        // The flags must equal NEW_TASK exactly, so any extra flag fails the test, and the appname
        // extra must be this fixed name.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertEquals("com.calnolix.pocoyo.dream", next.getStringExtra("appname"));
        assertTrue(starter.isFinishing());
    }

    @Test
    public void otherLaunchHandsOverToTheMotherAppsDebugVariant() {
        // Only the debug package is installed here, so the handover must target it with the same
        // Drawer class name.
        installMotherApp(MOTHER + ".debug");
        Activity starter = start(Intent.ACTION_MAIN);
        assertEquals(new ComponentName(MOTHER + ".debug", "com.mileren.kim.app.Activity.Drawer"), shadowOf(starter).getNextStartedActivity().getComponent());
    }

    @Test
    public void otherLaunchWithoutMotherAppShowsThePopup() {
        // No mother app is installed in this test, so Starter must start the popup instead.
        Activity starter = start(Intent.ACTION_MAIN);
        Intent next = shadowOf(starter).getNextStartedActivity();
        assertEquals(KimPopupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(starter.isFinishing());
    }
}
