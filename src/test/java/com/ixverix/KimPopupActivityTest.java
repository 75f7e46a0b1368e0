/*
 * Robolectric tests for KimPopupActivity, run under chosen locale and orientation qualifiers. Each
 * test builds a fresh activity through setup, which runs its create, start and resume steps. It
 * then inspects one of four things: the background image view found by its tag, the icon's layout
 * rules, the toast shown for an unsupported mother app, or the intent started when the background
 * is tapped.
 */
package com.ixverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The placeholder backgrounds differ in size: en 90x160 and 160x90, it 72x128 and 128x72. */
@RunWith(RobolectricTestRunner.class)
public class KimPopupActivityTest {

    private KimPopupActivity popup() {
        return Robolectric.buildActivity(KimPopupActivity.class).setup().get();
    }

    /**
     * Finds the background by its tag on the whole decor view and casts its drawable to
     * BitmapDrawable, so any other drawable type makes the cast throw.
     */
    private static Bitmap background(Activity popup) {
        ImageView bg = popup.getWindow().getDecorView().findViewWithTag(KimPopupActivity.KIM_POPUP_BG);
        return ((BitmapDrawable) bg.getDrawable()).getBitmap();
    }

    @Test
    @Config(qualifiers = "it-land")
    public void showsTheBackgroundOfTheLanguageAndOrientationUnderTheIcon() {
        KimPopupActivity popup = popup();
        Bitmap bg = background(popup);
        assertEquals(128, bg.getWidth());
        assertEquals(72, bg.getHeight());
        ImageView icon = popup.findViewById(42424242);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        // The icon's width and top margin must both be one sixth of the display height; a 720 px
        // high display, for example, gives 120 for both.
        int height = popup.getWindowManager().getDefaultDisplay().getHeight();
        assertEquals(height / 6, lp.width);
        assertEquals(height / 6, lp.topMargin);
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.CENTER_HORIZONTAL]);
    }

    @Test
    @Config(qualifiers = "fr-port")
    public void aLanguageWithoutBackgroundFallsBackToEnglish() {
        Bitmap bg = background(popup());
        assertEquals(90, bg.getWidth());
        assertEquals(160, bg.getHeight());
    }

    @Test
    public void aMotherAppWithoutBackgroundsShowsNotSupported() {
        // Kim.with runs before the popup is built, so the activity sees the unknown package and
        // its toast must name it.
        Kim.with(RuntimeEnvironment.getApplication(), "com.example.unknown");
        popup();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("com.example.unknown is not supported"));
    }

    @Test
    public void tappingTheBackgroundOpensTheUrl() {
        KimPopupActivity popup = popup();
        popup.getWindow().getDecorView().findViewWithTag(KimPopupActivity.KIM_POPUP_BG).performClick();
        Intent view = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.mileren.kim.app", view.getDataString());
    }
}
