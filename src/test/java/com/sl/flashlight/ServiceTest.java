/*
 * Robolectric tests of FlashlightService: shake detection fed by fake accelerometer readings, the
 * SOS worker threads, the ongoing notification, screen-off wake locks and teardown. Readings go
 * through the shadow SensorManager and are spaced with real sleeps, because the listener times
 * them by the wall clock; worker threads are polled with bounded waits so a stuck one fails
 * instead of hanging. Each action is followed by Host.serve() so intents and broadcasts reach the
 * service.
 */
package com.sl.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.os.PowerManager;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private final Host host = new Host();
    private final ShakeConfig stored = new ShakeConfig(Host.app(), "UserConfig");

    static boolean torchOn(FlashlightService service) {
        // The torch counts as on only when the camera is open and its flash mode is torch; this
        // reads the service's fields sl, isOpen and p directly.
        return service.sl.isOpen && Camera.Parameters.FLASH_MODE_TORCH.equals(service.sl.p.getFlashMode());
    }

    /** One accelerometer reading whose three axes each read value. */
    private void read(float value) {
        Sensor accelerometer = Host.sensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(Host.sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {value, value, value}).build());
        this.host.serve();
    }

    /** Readings 150 ms apart by the wall clock, as ShakingListener times them. */
    private void shake(float... values) throws InterruptedException {
        for (float value : values) {
            // Sleeping before each reading puts it over 100 ms after the previous one, so it is
            // counted.
            Thread.sleep(150);
            read(value);
        }
    }

    /** Waits until the SOS worker has lit the torch, its first step. */
    private static void awaitSosStep(FlashlightService service) throws InterruptedException {
        // Polls every 10 ms for up to about 2 s, then asserts, so a worker that never lights fails
        // the test.
        for (int waited = 0; !torchOn(service) && waited < 2000; waited += 10) {
            Thread.sleep(10);
        }
        assertTrue(torchOn(service));
    }

    static void awaitSosEnd(FlashlightService service) throws InterruptedException {
        // Reads the private thread group "myThreads" by name and waits up to 5 s for its threads
        // to end.
        ThreadGroup workers = ReflectionHelpers.getField(service, "myThreads");
        for (int waited = 0; workers.activeCount() > 0 && waited < 5000; waited += 20) {
            Thread.sleep(20);
        }
        assertEquals(0, workers.activeCount());
    }

    @Test
    public void shakeTogglesTorchOnlyWithSwitchOn() throws InterruptedException {
        Main_Flashlight activity = this.host.launch();
        FlashlightService service = this.host.serve();

        // Six readings alternating 0 and 20 make five strong changes, enough to turn the torch on.
        shake(0, 20, 0, 20, 0, 20);
        assertTrue(torchOn(service));
        assertEquals(R.drawable.on, MainScreenTest.shownImage(activity.findViewById(R.id.imgBtn)));

        activity.findViewById(R.id.serBtn).performClick();
        // With the switch off the same shake changes nothing, so the torch stays on.
        shake(0, 20, 0, 20, 0, 20);
        assertTrue(torchOn(service));
    }

    @Test
    public void shakeNeedsFiveSpacedStrongReadingsAndCountsAfresh() throws InterruptedException {
        this.host.launch();
        FlashlightService service = this.host.serve();

        // Five readings give only four changes, one short.
        shake(0, 20, 0, 20, 0);
        assertFalse(torchOn(service));
        read(20); // under 100 ms after the last one: not counted
        assertFalse(torchOn(service));
        // Compared with the last counted reading of 0 this is the fifth change, so the torch turns
        // on.
        shake(20);
        assertTrue(torchOn(service));
        // A sixth change does not toggle back because counting restarted after the toggle.
        shake(0);
        assertTrue(torchOn(service));
    }

    @Test
    public void shakeUsesStoredThreshold() throws InterruptedException {
        // 2500 = 100 + 24 × 100, the top of the bar's scale.
        this.stored.putIntValue(Main_Flashlight.COLUMN_VALUE, 2500);
        this.host.launch();
        FlashlightService service = this.host.serve();

        // Each change is about 1000 by ShakingListener's measure: above the default 340.
        shake(0, 5, 0, 5, 0, 5, 0, 5);
        assertFalse(torchOn(service));
    }

    @Test
    public void sosBlinksWithSwitchOffAndEndsWithTorchOff() throws InterruptedException {
        Main_Flashlight activity = this.host.launch();
        FlashlightService service = this.host.serve();
        View sosBtn = activity.findViewById(R.id.sosBtn);

        // Starting SOS stores the shake switch as off while it blinks.
        sosBtn.performClick();
        this.host.serve();
        assertEquals(R.drawable.sos_on, MainScreenTest.shownImage(sosBtn));
        assertEquals(Main_Flashlight.OFF, this.stored.getValue(Main_Flashlight.COLUMN_SERVICE_SWITCH));
        awaitSosStep(service);

        // Stopping SOS turns the switch back on, because SOS was what turned it off.
        sosBtn.performClick();
        this.host.serve();
        awaitSosEnd(service);
        assertFalse(torchOn(service));
        assertEquals(R.drawable.sos_off, MainScreenTest.shownImage(sosBtn));
        assertEquals(Main_Flashlight.ON, this.stored.getValue(Main_Flashlight.COLUMN_SERVICE_SWITCH));
        assertEquals(R.drawable.service_switch_on, MainScreenTest.shownImage(activity.findViewById(R.id.serBtn)));
    }

    @Test
    public void sosLeavesSwitchOffThatItDidNotTurnOff() throws InterruptedException {
        // Stored off before SOS, the switch stays off after it ends.
        this.stored.putValue(Main_Flashlight.COLUMN_SERVICE_SWITCH, Main_Flashlight.OFF);
        Main_Flashlight activity = this.host.launch();
        FlashlightService service = this.host.serve();
        View sosBtn = activity.findViewById(R.id.sosBtn);

        sosBtn.performClick();
        this.host.serve();
        sosBtn.performClick();
        this.host.serve();
        awaitSosEnd(service);
        assertEquals(Main_Flashlight.OFF, this.stored.getValue(Main_Flashlight.COLUMN_SERVICE_SWITCH));
    }

    @Test
    public void notificationShownWhileServiceRuns() {
        this.host.launch();
        FlashlightService service = this.host.serve();
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = shadowOf(nm).getNotification(0);
        assertEquals("摇摇手电筒运行中", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Masks the ongoing bit, so other flags may be set too.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Main_Flashlight.class.getName(), opens.getComponent().getClassName());

        // Called directly, without Host, to check that destroying the service cancels the
        // notification.
        service.onDestroy();
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void destroyEndsSosAndLetsGoOfWakeLocksAndBroadcasts() throws InterruptedException {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions in worker threads would otherwise be lost; they are collected here and must
        // be none.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        Main_Flashlight activity = this.host.launch();
        FlashlightService service = this.host.serve();
        // The latest lock after launch; the one taken after screen off and the SOS start is
        // checked as well.
        PowerManager.WakeLock cpu = ShadowPowerManager.getLatestWakeLock();
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        activity.findViewById(R.id.sosBtn).performClick();
        this.host.serve();
        PowerManager.WakeLock screen = ShadowPowerManager.getLatestWakeLock();
        awaitSosStep(service);

        Host.app().stopService(new Intent(Host.app(), FlashlightService.class));
        this.host.serve();
        awaitSosEnd(service);
        // Once the service is destroyed this broadcast must neither reach it nor crash anything.
        Host.app().sendBroadcast(new Intent("com.sl.flashlight.Main_Flashlight"));
        this.host.serve();
        // Restored before the asserts, so a failing assert does not leave the handler set for
        // later tests.
        Thread.setDefaultUncaughtExceptionHandler(previous);
        assertEquals(List.of(), crashes);
        assertFalse(cpu.isHeld());
        assertFalse(screen.isHeld());
    }

    @Test
    public void screenOffHoldsOneWakeLockAtATime() {
        this.host.launch();
        this.host.serve();

        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        this.host.serve();
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        assertTrue(first.isHeld());
        // A second screen-off takes a new lock and releases the first, so only one is held at a
        // time.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        this.host.serve();
        PowerManager.WakeLock second = ShadowPowerManager.getLatestWakeLock();
        assertNotSame(first, second);
        assertFalse(first.isHeld());
        assertTrue(second.isHeld());
    }
}
