/*
 * Runs in the background to keep shake handling alive and to drive the light from broadcasts.
 * onCreate builds a ShakingListener, acquires a partial wake lock and opens the "UserConfig"
 * settings. onStart posts an ongoing notification and registers three receivers. The first
 * re-wakes the screen on each SCREEN_OFF. The second forwards the activity's toggle broadcast to
 * onShake("button"). The third starts or stops a SosWorker thread that calls onShake("SOS") on a
 * fixed timing. The receivers and the worker share isStop and the thread group, and onDestroy
 * unregisters everything, interrupts the worker and releases both wake locks.
 */
package com.sl.flashlight;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

public class FlashlightService extends Service {
    static final int CMD_STOP = 0;
    static final int CMD_UPDATE = 1;
    ShakeConfig UserPre;
    /**
     * Last "cmd" extra from the SOS broadcast. It is -1 when the extra is absent, which the
     * receiver handles like any other non-zero value: as a stop.
     */
    private int cmd;
    private PowerManager mPwrMgr;
    private PowerManager.WakeLock mWakelock;
    NotificationManager nm;
    ShakingListener sl;
    int steps = 0;
    boolean isActivityOn = false;
    boolean isServiceOn = false;
    /**
     * Screen wake lock taken at the latest SCREEN_OFF. At most one is held, because each new one
     * releases the previous, and onDestroy releases the last.
     */
    private PowerManager.WakeLock mTurnBackOn = null;
    Handler handler = new Handler();
    boolean isFirst = true;
    /**
     * Written on the main thread by sosReceiver and read by the worker thread after each step,
     * hence volatile.
     */
    volatile boolean isStop = false;
    /**
     * Holds each SosWorker thread, so activeCount can tell whether one is alive and interrupt can
     * end it from onDestroy.
     */
    private ThreadGroup myThreads = new ThreadGroup("SosWorker");
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
                // Posted to the handler created on the main thread, so the wake-lock swap runs on
                // the same thread as onDestroy, which also touches mTurnBackOn.
                FlashlightService.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Released first so wake locks do not pile up across repeated screen-off
                        // events.
                        if (FlashlightService.this.mTurnBackOn != null) {
                            FlashlightService.this.mTurnBackOn.release();
                        }
                        // Wake the screen back up so shake detection keeps working
                        FlashlightService.this.mTurnBackOn = FlashlightService.this.mPwrMgr.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "AccelOn");
                        FlashlightService.this.mTurnBackOn.acquire();
                    }
                });
            }
        }
    };
    public BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FlashlightService.this.sl.onShake("button");
        }
    };
    public BroadcastReceiver sosReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FlashlightService.this.cmd = intent.getIntExtra("cmd", -1);
            // A value of 0 starts SOS. The 1 sent by the activity's stopSos, or any other value,
            // asks the worker to stop.
            if (FlashlightService.this.cmd == 0) {
                // Cleared before the thread starts, so the new worker does not return at its first
                // odd step. A worker that is still running carries on instead of a second one.
                FlashlightService.this.isStop = false;
                if (FlashlightService.this.myThreads.activeCount() == 0) {
                    new Thread(FlashlightService.this.myThreads, new SosWorker(), "BackgroundService").start();
                }
            } else {
                FlashlightService.this.isStop = true;
            }
        }
    };
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        this.sl = new ShakingListener(this);
        this.mPwrMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Held from here until onDestroy, so the CPU keeps running while the screen is off.
        this.mWakelock = this.mPwrMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Accel");
        this.mWakelock.acquire();
        this.nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        this.UserPre = new ShakeConfig(this, "UserConfig");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        this.isServiceOn = true;
        // Posted on every start with ID 0, the ID that onDestroy cancels.
        showNotification();
        if (this.isServiceOn) {
            Message msg = this.myHandler.obtainMessage();
            this.myHandler.sendMessage(msg);
        }
        // Registered in onStart rather than onCreate, so they follow each start. The activity
        // checks whether the service is already running before it starts it.
        IntentFilter screenOffFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
        registerReceiver(this.mReceiver, screenOffFilter);
        IntentFilter changeFilter = new IntentFilter("com.sl.flashlight.Main_Flashlight");
        registerReceiver(this.changeReceiver, changeFilter);
        IntentFilter sosFilter = new IntentFilter("com.sl.flashlight.Main_Flashlight2");
        registerReceiver(this.sosReceiver, sosFilter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(this.mReceiver);
        unregisterReceiver(this.changeReceiver);
        unregisterReceiver(this.sosReceiver);
        // Ends a running SOS worker before the listener is dropped.
        this.myThreads.interrupt();
        this.mWakelock.release();
        if (this.mTurnBackOn != null) {
            this.mTurnBackOn.release();
        }
        this.sl.pause();
        this.sl = null;
        this.nm.cancel(0);
        super.onDestroy();
    }

    private void showNotification() {
        Intent intent = new Intent(this, Main_Flashlight.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
        Notification myNotification = new Notification.Builder(this).setSmallIcon(R.drawable.service)
                .setContentTitle("摇摇手电筒运行中").setContentText("点击查看").setContentIntent(pi).build();
        // Assigning rather than OR-ing replaces any flags set by the builder, leaving only
        // ONGOING_EVENT, so the user cannot swipe the notification away.
        myNotification.flags = Notification.FLAG_ONGOING_EVENT;
        this.nm.notify(0, myNotification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; binding returns null.
        return null;
    }

    /* Toggles the light in an SOS rhythm until stopped after a completed pulse */
    class SosWorker implements Runnable {
        @Override
        public void run() {
            // One cycle is 18 onShake calls and 5900 ms of sleep: 5×200 + 500 + 400 + 200 + 400 +
            // 200 + 400 + 500 + 5×200 + 1300. The sleep after an even step is 200 ms for steps 0,
            // 2, 4 and 12, 14, 16, and 400 ms for steps 6, 8 and 10.
            int step = 0;
            // The bound is never reached, because step wraps to 0 at 18. The loop ends only
            // through the stop check or an interrupt.
            while (step < 18) {
                // Called before the sleep, so each step's delay is the time until the next call.
                FlashlightService.this.sl.onShake("SOS");
                try {
                    switch (step) {
                        case 0:
                            Thread.sleep(200L);
                            break;
                        case 1:
                            Thread.sleep(200L);
                            break;
                        case 2:
                            Thread.sleep(200L);
                            break;
                        case 3:
                            Thread.sleep(200L);
                            break;
                        case 4:
                            Thread.sleep(200L);
                            break;
                        case 5:
                            Thread.sleep(500L);
                            break;
                        case 6:
                            Thread.sleep(400L);
                            break;
                        case 7:
                            Thread.sleep(200L);
                            break;
                        case 8:
                            Thread.sleep(400L);
                            break;
                        case 9:
                            Thread.sleep(200L);
                            break;
                        case 10:
                            Thread.sleep(400L);
                            break;
                        case 11:
                            Thread.sleep(500L);
                            break;
                        case 12:
                            Thread.sleep(200L);
                            break;
                        case 13:
                            Thread.sleep(200L);
                            break;
                        case 14:
                            Thread.sleep(200L);
                            break;
                        case 15:
                            Thread.sleep(200L);
                            break;
                        case 16:
                            Thread.sleep(200L);
                            break;
                        case 17:
                            Thread.sleep(1300L);
                            break;
                    }
                    // A stop is honoured only after an odd step, so onShake has run an even number
                    // of times: 18 per cycle plus step + 1. Example: if the stop arrives during
                    // step 4, step 5 still makes its call and sleeps 500 ms, then the worker
                    // returns after 6 calls.
                    if (step % 2 != 1 || !FlashlightService.this.isStop) {
                        step++;
                        if (step == 18) {
                            step = 0;
                        }
                    } else {
                        return;
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
