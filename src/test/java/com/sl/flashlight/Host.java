/*
 * Plays the part of the system around the app so tests can drive the screen and service in one
 * thread. A Host registers an accelerometer, launch() brings Main_Flashlight up to resumed, and
 * serve() must be called after any action that may start or stop the service, finish the screen or
 * send a broadcast. serve() drains the queued service intents, keeps the single ServiceController
 * in step, publishes it as running and idles the main looper. The two controllers are the only
 * state, shared by every call on one Host.
 */
package com.sl.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorBuilder;

/**
 * Does what Android would do and Robolectric leaves to the caller: the device's accelerometer,
 * creating the service that startService asked for, listing it as running, destroying it when
 * stopService asks, and destroying the main screen once it finishes. Nothing of the app's own work
 * is done here.
 */
class Host {
    /**
     * Null while no service runs; repeated start requests reuse this one instance, as Android
     * does.
     */
    private ServiceController<FlashlightService> service;
    private ActivityController<Main_Flashlight> screen;

    Host() {
        // ServiceTest.read fetches this as the default accelerometer, so it has to exist before
        // the service registers for readings.
        shadowOf(sensorManager()).addSensor(SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build());
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SensorManager sensorManager() {
        return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Opens the main screen as the launcher does, then runs the service it asked for. */
    Main_Flashlight launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), Main_Flashlight.class);
        // setup() runs create through resume and makes the screen visible, so the start requests
        // it makes are already queued when serve() runs.
        this.screen = Robolectric.buildActivity(Main_Flashlight.class, launcher).setup();
        Main_Flashlight activity = this.screen.get();
        serve();
        return activity;
    }

    /**
     * Destroys the main screen if it finished, starts the services that were asked for, stops those
     * asked to stop, and delivers broadcasts.
     */
    FlashlightService serve() {
        // finish() only marks the screen; destroying it here runs its onDestroy as the system
        // would.
        if (this.screen != null && this.screen.get().isFinishing()) {
            this.screen.destroy();
            this.screen = null;
        }
        Intent started;
        // Every queued start is delivered; only the first creates the service, and later ones just
        // call startCommand again.
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            if (this.service == null) {
                this.service = Robolectric.buildService(FlashlightService.class, started).create();
            }
            this.service.startCommand(0, 1);
        }
        // Only one stop request is consumed per call, and it is dropped when no service exists.
        if (shadowOf(app()).getNextStoppedService() != null && this.service != null) {
            this.service.destroy();
            this.service = null;
        }
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        if (this.service != null) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app(), FlashlightService.class);
            running.add(info);
        }
        // The list is rebuilt every call, so getRunningServices reports the service exactly while
        // a controller exists.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        // Runs posted work, such as delivered broadcasts and handler messages, before the caller
        // checks anything.
        shadowOf(Looper.getMainLooper()).idle();
        return this.service == null ? null : this.service.get();
    }
}
