/*
 * Robolectric tests of the main flashlight screen's controls. Where needed, a test writes settings
 * to the "UserConfig" ShakeConfig before launch, opens the screen through a fresh Host and acts
 * through clicks, the seek bar listener, the menu and the back key. Each action that reaches the
 * service or a dialog is followed by serve(), so that starts, stops and broadcasts land before
 * drawables, the label, stored values and the service are checked. shownImage and label are shared
 * with ServiceTest, YGDTest and LaunchExample.
 */
package com.sl.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.domob.android.ads.DomobAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Host host = new Host();
    /**
     * Values put here before launch() are what the screen shows, as the first test proves.
     */
    private final ShakeConfig stored = new ShakeConfig(Host.app(), "UserConfig");

    static int shownImage(View view) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so icons compare
        // by R.drawable id; a view that is not an ImageButton throws ClassCastException.
        return shadowOf(((ImageButton) view).getDrawable()).getCreatedFromResId();
    }

    static String label(Main_Flashlight activity) {
        return ((TextView) activity.findViewById(R.id.tvSeekbar)).getText().toString();
    }

    @Test
    public void launchShowsStoredSettingsStartsServiceAndPlacesAd() {
        this.stored.putValue(Main_Flashlight.COLUMN_SOUND, Main_Flashlight.OFF);
        this.stored.putValue(Main_Flashlight.COLUMN_SERVICE_SWITCH, Main_Flashlight.OFF);
        // The stored threshold and the bar fit threshold = 100 + 24 × progress and label = 100 −
        // progress: 580 gives progress 20 and label 80.
        this.stored.putIntValue(Main_Flashlight.COLUMN_VALUE, 580);
        Main_Flashlight activity = this.host.launch();

        assertEquals(R.drawable.sound_close, shownImage(activity.findViewById(R.id.soundBtn)));
        assertEquals(R.drawable.service_switch_off, shownImage(activity.findViewById(R.id.serBtn)));
        assertEquals(R.drawable.off, shownImage(activity.findViewById(R.id.imgBtn)));
        assertEquals(20, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());
        assertEquals("+  灵敏 80 数值  -", label(activity));
        // The launch started the service even with the shake switch stored off.
        assertNotNull(this.host.serve());
        RelativeLayout ads = (RelativeLayout) activity.findViewById(R.id.adcontainer);
        // With the stub view this checks only that an ad view was placed first in the container.
        assertTrue(ads.getChildAt(0) instanceof DomobAdView);
    }

    @Test
    public void lightButtonTogglesTorchAndShowsReportedState() {
        // The button toggles even with the shake switch off.
        this.stored.putValue(Main_Flashlight.COLUMN_SERVICE_SWITCH, Main_Flashlight.OFF);
        Main_Flashlight activity = this.host.launch();
        View imgBtn = activity.findViewById(R.id.imgBtn);
        View rlayout = activity.findViewById(R.id.rlayout);

        // The icon and background follow the state the service reports, so they are checked only
        // after serve() has run the request and idled the looper.
        imgBtn.performClick();
        FlashlightService service = this.host.serve();
        assertTrue(ServiceTest.torchOn(service));
        assertEquals(R.drawable.on, shownImage(imgBtn));
        assertEquals(R.drawable.background_on, shadowOf(rlayout.getBackground()).getCreatedFromResId());

        imgBtn.performClick();
        this.host.serve();
        assertFalse(ServiceTest.torchOn(service));
        assertEquals(R.drawable.off, shownImage(imgBtn));
        assertEquals(R.drawable.background_off, shadowOf(rlayout.getBackground()).getCreatedFromResId());
    }

    @Test
    public void shakeSwitchTogglesStoredValueAndIcon() {
        Main_Flashlight activity = this.host.launch();
        View serBtn = activity.findViewById(R.id.serBtn);

        // With nothing stored the switch starts on, so the first click turns it off.
        serBtn.performClick();
        assertEquals(Main_Flashlight.OFF, this.stored.getValue(Main_Flashlight.COLUMN_SERVICE_SWITCH));
        assertEquals(R.drawable.service_switch_off, shownImage(serBtn));
        serBtn.performClick();
        assertEquals(Main_Flashlight.ON, this.stored.getValue(Main_Flashlight.COLUMN_SERVICE_SWITCH));
        assertEquals(R.drawable.service_switch_on, shownImage(serBtn));
    }

    @Test
    public void sensitivityLabelFollowsBarAndReleaseStoresThreshold() {
        Main_Flashlight activity = this.host.launch();
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBar);

        // setProgress fires onProgressChanged, which moves the label to 100 − 50 = 50 but leaves
        // the stored threshold at its default 340.
        seekBar.setProgress(50);
        assertEquals("+  灵敏 50 数值  -", label(activity));
        assertEquals(340, this.stored.getIntValue(Main_Flashlight.COLUMN_VALUE));
        // Robolectric does not simulate the drag ending, so the release is called by hand; it
        // stores 100 + 24 × 50 = 1300.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(1300, this.stored.getIntValue(Main_Flashlight.COLUMN_VALUE));
    }

    @Test
    public void soundButtonSwitchesClickSound() {
        Main_Flashlight activity = this.host.launch();
        // Reads the private field "sp" by name, so renaming that field breaks this test.
        SoundPool pool = ReflectionHelpers.getField(activity, "sp");
        View soundBtn = activity.findViewById(R.id.soundBtn);
        View serBtn = activity.findViewById(R.id.serBtn);

        // The shake switch button is used only to make a click sound, which is on by default.
        serBtn.performClick();
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.btn_msg));
        soundBtn.performClick();
        assertEquals(R.drawable.sound_close, shownImage(soundBtn));
        // Forgets earlier plays, so the next check sees only later clicks.
        shadowOf(pool).clearPlayed();
        serBtn.performClick();
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.btn_msg));
        soundBtn.performClick();
        assertEquals(R.drawable.sound_open, shownImage(soundBtn));
        serBtn.performClick();
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.btn_msg));
    }

    private AlertDialog exitDialog() {
        // Idling the looper lets the menu or key handler's dialog show before it is fetched.
        this.host.serve();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定要退出摇摇手电筒吗?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private void press(AlertDialog dialog, int button) {
        // getButton gives null until the dialog is shown, which exitDialog has already asserted.
        dialog.getButton(button).performClick();
        this.host.serve();
    }

    @Test
    public void exitMenuAndBackKeyOpenDialogAndQuitStopsService() {
        Main_Flashlight activity = this.host.launch();

        // Menu item 2 is the exit item, as the dialog text checked in exitDialog shows.
        shadowOf(activity).clickMenuItem(2);
        press(exitDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The neutral button quits: the screen finishes and the stop request leaves no service
        // behind.
        press(exitDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
        assertNull(this.host.serve());
    }

    @Test
    public void exitToBackgroundKeepsServiceAndStoresSwitchOn() {
        this.stored.putValue(Main_Flashlight.COLUMN_SERVICE_SWITCH, Main_Flashlight.OFF);
        Main_Flashlight activity = this.host.launch();

        shadowOf(activity).clickMenuItem(2);
        // The positive button leaves the service running and stores the switch as on, though it
        // was stored off.
        press(exitDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(Main_Flashlight.ON, this.stored.getValue(Main_Flashlight.COLUMN_SERVICE_SWITCH));
        assertNotNull(this.host.serve());

        // The closed screen no longer hears the light state.
        Host.app().sendBroadcast(new Intent("com.sl.flashlight.Main_Flashlight"));
        // This action toggles the torch in the service, which still runs, yet the destroyed
        // screen's icon stays at off.
        assertTrue(ServiceTest.torchOn(this.host.serve()));
        assertEquals(R.drawable.off, shownImage(activity.findViewById(R.id.imgBtn)));
    }
}
