/*
 * Walks from the main screen to the YGD colour screen and back. SOS is started first to show that
 * opening the screen light stops it; the intent the main screen started then builds YGD, a colour
 * is picked from the dialog, and the return item must start Main_Flashlight and finish YGD.
 */
package com.sl.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class YGDTest {
    private static int color(View view) {
        // The cast holds only while the background comes from a colour resource; any other
        // drawable throws ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void screenLightStopsSosOpensFromMenuPaintsChosenColourAndReturns() throws InterruptedException {
        Host host = new Host();
        Main_Flashlight main = host.launch();
        View sosBtn = main.findViewById(R.id.sosBtn);
        sosBtn.performClick();
        host.serve();
        // Main menu item 1 opens the screen light, and the SOS worker must end on the way.
        shadowOf(main).clickMenuItem(1);
        ServiceTest.awaitSosEnd(host.serve());
        assertEquals(R.drawable.sos_off, MainScreenTest.shownImage(sosBtn));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(YGD.class.getName(), opened.getComponent().getClassName());
        assertTrue(main.isFinishing());

        YGD ygd = Robolectric.buildActivity(YGD.class, opened).setup().get();
        View screen = ygd.findViewById(R.id.mylayout1);
        // Opaque white before any colour is chosen.
        assertEquals(0xFFFFFFFF, color(screen));
        shadowOf(ygd).clickMenuItem(1);
        // Row 2 is the third entry, blue in COLORS.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // The expected value is the colour that R.drawable.blue resolves to, read the same way the
        // background was made.
        assertEquals(ygd.getResources().getColor(R.drawable.blue), color(screen));

        shadowOf(ygd).clickMenuItem(2);
        assertEquals(Main_Flashlight.class.getName(), shadowOf(ygd).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ygd.isFinishing());
    }
}
