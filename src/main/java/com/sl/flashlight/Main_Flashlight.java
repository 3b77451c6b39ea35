/*
 * Runs the main screen. It starts FlashlightService if it is not already running, then drives it
 * only through broadcasts: one toggles the light and one carries a "cmd" extra that starts or
 * stops SOS. It learns the light state back from a status broadcast and switches the background
 * and button images to match. Sound, the background-service switch and the shake threshold are
 * stored in a ShakeConfig named "UserConfig" under the three COLUMN_ keys, as "on"/"off" strings
 * or an int. sosStatus and isChange track an SOS run so stopSos can end it and restore the switch,
 * and the back key and menu both go through stopSos before leaving.
 */
package com.sl.flashlight;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import cn.domob.android.ads.DomobAdEventListener;
import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;
import cn.domob.android.ads.DomobUpdater;

public class Main_Flashlight extends Activity {
    public static final String COLUMN_SERVICE_SWITCH = "后台服务";
    public static final String COLUMN_SOUND = "声音";
    public static final String COLUMN_VALUE = "值";
    /**
     * Threshold units per seek-bar step: limit = progress × 24 + 100.
     */
    private static final int MINCHANG = 24;
    private static final int M_EXIT = 2;
    private static final int M_YGD = 1;
    public static final String OFF = "off";
    public static final String ON = "on";
    public static final String PUBLISHER_ID = "YOUR_PUBLISHER_ID";
    ShakeConfig UserPre;
    public Camera camera;
    private ImageButton imgBtn;
    RelativeLayout mAdContainer;
    DomobAdView mAdview320x50;
    private int soundId;
    public Camera.Parameters param;
    private RelativeLayout rlayout;
    private SeekBar seekBar;
    private ImageButton serBtn;
    private ImageButton sosBtn;
    private ImageButton soundBtn;
    private SoundPool sp;
    private String temp;
    private TextView tvSeekbar;
    boolean isOpen = false;
    boolean adv = true;
    /**
     * Result of the last isServiceRunning check, refreshed by checkService before each start or
     * stop.
     */
    private boolean status = false;
    /**
     * Only the exact upper-case string "ON" from the status broadcast counts as lit. The
     * lower-case ON/OFF constants are never compared with it.
     */
    private String lightStatus = "off";
    private int value = 0;
    private int progress = 0;
    private int limit = 100;
    private String soundStatus = ON;
    private String serSwitch = ON;
    /**
     * True from sosChange(0) until stopSos. It follows the button presses, not the worker thread.
     */
    private boolean sosStatus = false;
    /**
     * Set only when the SOS button turned the stored service switch off.
     */
    private boolean isChange = false;
    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any status other than "ON" falls through to the off images.
            Main_Flashlight.this.lightStatus = intent.getStringExtra("status");
            if (Main_Flashlight.this.lightStatus.equals("ON")) {
                Main_Flashlight.this.rlayout.setBackgroundResource(R.drawable.background_on);
                Main_Flashlight.this.imgBtn.setImageResource(R.drawable.on);
                return;
            }
            Main_Flashlight.this.rlayout.setBackgroundResource(R.drawable.background_off);
            Main_Flashlight.this.imgBtn.setImageResource(R.drawable.off);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        this.imgBtn = (ImageButton) findViewById(R.id.imgBtn);
        this.imgBtn.setImageResource(R.drawable.off);
        this.rlayout = (RelativeLayout) findViewById(R.id.rlayout);
        this.rlayout.setBackgroundResource(R.drawable.background_off);
        this.sosBtn = (ImageButton) findViewById(R.id.sosBtn);
        this.UserPre = new ShakeConfig(this, "UserConfig");
        this.soundBtn = (ImageButton) findViewById(R.id.soundBtn);
        this.soundStatus = this.UserPre.getValue(COLUMN_SOUND);
        if (this.soundStatus.equals(ON)) {
            this.soundBtn.setImageResource(R.drawable.sound_open);
        } else {
            this.soundBtn.setImageResource(R.drawable.sound_close);
        }
        this.serBtn = (ImageButton) findViewById(R.id.serBtn);
        this.seekBar = (SeekBar) findViewById(R.id.seekBar);
        this.seekBar.setMax(100);
        this.tvSeekbar = (TextView) findViewById(R.id.tvSeekbar);
        this.serSwitch = this.UserPre.getValue(COLUMN_SERVICE_SWITCH);
        if (this.serSwitch.equals(ON)) {
            this.serBtn.setImageResource(R.drawable.service_switch_on);
        } else {
            this.serBtn.setImageResource(R.drawable.service_switch_off);
        }
        // Stored shake threshold maps to seek bar progress in steps of 24
        this.limit = this.UserPre.getIntValue(COLUMN_VALUE);
        // Inverse of the seek-bar formula, using integer division. Example: a stored 340 gives
        // (340 − 100) / 24 = 10, shown as 100 − 10 = 90. A value between steps, such as 350, also
        // rounds down to 10.
        this.progress = (this.limit - 100) / MINCHANG;
        this.seekBar.setProgress(this.progress);
        this.value = 100 - this.progress;
        this.temp = Integer.toString(this.value);
        this.tvSeekbar.setText("+  灵敏 " + this.temp + " 数值  -");
        // The service is started here only if the running-service list lacks it.
        startService();
        IntentFilter filter = new IntentFilter("com.sl.flashlight.FlashlightService");
        registerReceiver(this.statusReceiver, filter);
        if (this.adv) {
            this.mAdContainer = (RelativeLayout) findViewById(R.id.adcontainer);
            this.mAdview320x50 = new DomobAdView(this, PUBLISHER_ID, "320x50");
            this.mAdview320x50.setKeyword("game");
            this.mAdview320x50.setUserGender("male");
            this.mAdview320x50.setUserBirthdayStr("2000-08-08");
            this.mAdview320x50.setUserPostcode("123456");
            this.mAdview320x50.setAdEventListener(new DomobAdEventListener() {
                @Override
                public void onDomobAdReturned(DomobAdView adView) {
                    Log.i("DomobSDKDemo", "onDomobAdReturned");
                }

                @Override
                public void onDomobAdOverlayPresented(DomobAdView adView) {
                    Log.i("DomobSDKDemo", "overlayPresented");
                }

                @Override
                public void onDomobAdOverlayDismissed(DomobAdView adView) {
                    Log.i("DomobSDKDemo", "Overrided be dismissed");
                }

                @Override
                public void onDomobAdClicked(DomobAdView adView) {
                    Log.i("DomobSDKDemo", "onDomobAdClicked");
                }

                @Override
                public void onDomobAdFailed(DomobAdView adView, DomobAdManager.ErrorCode errorCode) {
                    Log.i("DomobSDKDemo", "onDomobAdFailed");
                }

                @Override
                public void onDomobLeaveApplication(DomobAdView adView) {
                    Log.i("DomobSDKDemo", "onDomobLeaveApplication");
                }
            });
            this.mAdContainer.addView(this.mAdview320x50);
            DomobUpdater.checkUpdate(this, PUBLISHER_ID);
        }
        // Up to 10 streams on the system stream. The click sound is loaded once here and played by
        // SoundPlay.
        this.sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        this.soundId = this.sp.load(this, R.raw.btn_msg, 1);
        this.imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is: end SOS, play the click, make sure the service runs, then send the
                // toggle that the service turns into onShake("button").
                Main_Flashlight.this.stopSos();
                Main_Flashlight.this.SoundPlay();
                Main_Flashlight.this.startService();
                Main_Flashlight.this.lightChange();
            }
        });
        this.serBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main_Flashlight.this.SoundPlay();
                // The stored value, not the field, decides the toggle. It is read before stopSos,
                // which can itself write ON when isChange is set.
                Main_Flashlight.this.serSwitch = Main_Flashlight.this.UserPre.getValue(Main_Flashlight.COLUMN_SERVICE_SWITCH);
                Main_Flashlight.this.stopSos();
                if (Main_Flashlight.this.serSwitch.equals(Main_Flashlight.ON)) {
                    Main_Flashlight.this.serBtn.setImageResource(R.drawable.service_switch_off);
                    Main_Flashlight.this.UserPre.putValue(Main_Flashlight.COLUMN_SERVICE_SWITCH, Main_Flashlight.OFF);
                    Main_Flashlight.this.serSwitch = Main_Flashlight.this.UserPre.getValue(Main_Flashlight.COLUMN_SERVICE_SWITCH);
                    return;
                }
                Main_Flashlight.this.serBtn.setImageResource(R.drawable.service_switch_on);
                Main_Flashlight.this.UserPre.putValue(Main_Flashlight.COLUMN_SERVICE_SWITCH, Main_Flashlight.ON);
                Main_Flashlight.this.serSwitch = Main_Flashlight.this.UserPre.getValue(Main_Flashlight.COLUMN_SERVICE_SWITCH);
            }
        });
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Main_Flashlight.this.value = 100 - progress;
                Main_Flashlight.this.temp = Integer.toString(Main_Flashlight.this.value);
                Main_Flashlight.this.tvSeekbar.setText("+  灵敏 " + Main_Flashlight.this.temp + " 数值  -");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Main_Flashlight.this.progress = seekBar.getProgress();
                // Example: releasing at progress 10 stores 10 × 24 + 100 = 340. The ends of the
                // bar, 0 and 100, store 100 and 2500.
                Main_Flashlight.this.limit = (Main_Flashlight.this.progress * Main_Flashlight.MINCHANG) + 100;
                Main_Flashlight.this.UserPre.putIntValue(Main_Flashlight.COLUMN_VALUE, Main_Flashlight.this.limit);
                Main_Flashlight.this.value = 100 - Main_Flashlight.this.progress;
                Main_Flashlight.this.temp = Integer.toString(Main_Flashlight.this.value);
                Main_Flashlight.this.tvSeekbar.setText("+  灵敏 " + Main_Flashlight.this.temp + " 数值  -");
                Main_Flashlight.this.SoundPlay();
            }
        });
        this.soundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main_Flashlight.this.soundStatus = Main_Flashlight.this.UserPre.getValue(Main_Flashlight.COLUMN_SOUND);
                // The click plays before sound is switched off, so that press is still heard.
                // Switching sound on plays nothing.
                if (Main_Flashlight.this.soundStatus.equals(Main_Flashlight.ON)) {
                    Main_Flashlight.this.SoundPlay();
                    Main_Flashlight.this.UserPre.putValue(Main_Flashlight.COLUMN_SOUND, Main_Flashlight.OFF);
                    Main_Flashlight.this.soundBtn.setImageResource(R.drawable.sound_close);
                    return;
                }
                Main_Flashlight.this.UserPre.putValue(Main_Flashlight.COLUMN_SOUND, Main_Flashlight.ON);
                Main_Flashlight.this.soundBtn.setImageResource(R.drawable.sound_open);
            }
        });
        this.sosBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the last status was "ON", a toggle broadcast is sent before SOS starts.
                if (Main_Flashlight.this.lightStatus.equals("ON")) {
                    Main_Flashlight.this.lightChange();
                }
                // Background service is switched off while SOS runs and restored afterwards
                Main_Flashlight.this.serSwitch = Main_Flashlight.this.UserPre.getValue(Main_Flashlight.COLUMN_SERVICE_SWITCH);
                // isChange records that this handler turned the switch off, and stopSos restores ON
                // only in that case.
                if (Main_Flashlight.this.serSwitch.equals(Main_Flashlight.ON)) {
                    Main_Flashlight.this.UserPre.putValue(Main_Flashlight.COLUMN_SERVICE_SWITCH, Main_Flashlight.OFF);
                    Main_Flashlight.this.serBtn.setImageResource(R.drawable.service_switch_off);
                    Main_Flashlight.this.isChange = true;
                }
                Main_Flashlight.this.SoundPlay();
                // The first press starts SOS; a press while sosStatus is true stops it.
                if (!Main_Flashlight.this.sosStatus) {
                    Main_Flashlight.this.sosStatus = true;
                    Main_Flashlight.this.sosChange(0);
                    Main_Flashlight.this.sosBtn.setImageResource(R.drawable.sos_on);
                    return;
                }
                Main_Flashlight.this.stopSos();
            }
        });
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(this.statusReceiver);
        this.sp.release();
        super.onDestroy();
    }

    public void lightChange() {
        Intent intent = new Intent();
        // Received by FlashlightService.changeReceiver, which calls onShake("button").
        intent.setAction("com.sl.flashlight.Main_Flashlight");
        sendBroadcast(intent);
    }

    public void sosChange(int cmd) {
        Intent intent = new Intent();
        intent.setAction("com.sl.flashlight.Main_Flashlight2");
        // 0 starts the SOS worker. stopSos sends 1, and the service treats every non-zero value as
        // a stop.
        intent.putExtra("cmd", cmd);
        sendBroadcast(intent);
    }

    public void SoundPlay() {
        // Re-read from storage on each call, so a change made with the sound button applies to the
        // next click.
        this.soundStatus = this.UserPre.getValue(COLUMN_SOUND);
        if (this.soundStatus.equals(ON)) {
            // Full volume on both channels, priority 0, no loop, normal rate.
            this.sp.play(this.soundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, M_YGD, 0, R.string.str_ygd);
        menu.add(0, M_EXIT, 1, R.string.str_exit);
        menu.setGroupCheckable(0, true, true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case M_YGD:
                stopSos();
                Intent ygd = new Intent();
                ygd.setClass(this, YGD.class);
                startActivity(ygd);
                // stopSos ran first, so the service is told to end SOS before this activity
                // finishes.
                finish();
                break;
            case M_EXIT:
                stopSos();
                dialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void dialog() {
        DialogInterface.OnClickListener backgroundListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Keeps the service running. The activity ends, and the stored service switch is
                // forced to ON.
                dialog.dismiss();
                Main_Flashlight.this.finish();
                Main_Flashlight.this.serBtn.setImageResource(R.drawable.service_switch_on);
                Main_Flashlight.this.UserPre.putValue(Main_Flashlight.COLUMN_SERVICE_SWITCH, Main_Flashlight.ON);
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Full exit: the activity finishes, then stopService checks that the service is
                // running before stopping it.
                dialog.dismiss();
                Main_Flashlight.this.finish();
                Main_Flashlight.this.stopService();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要退出摇摇手电筒吗?");
        builder.setTitle("提示");
        builder.setPositiveButton("后台运行", backgroundListener);
        builder.setNegativeButton("取消", cancelListener);
        builder.setNeutralButton("完全退出", quitListener);
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of the back key, not its repeats, opens the exit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            stopSos();
            dialog();
        }
        // Returns false for every key and never calls super.onKeyDown, so the default back
        // handling there is skipped and leaving goes through the dialog.
        return false;
    }

    private boolean isServiceRunning() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list, and the match is on the exact class name.
        List<ActivityManager.RunningServiceInfo> svcList = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo serviceInfo : svcList) {
            ComponentName serviceName = serviceInfo.service;
            if ("com.sl.flashlight.FlashlightService".equals(serviceName.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void checkService() {
        this.status = isServiceRunning();
    }

    private void startService() {
        checkService();
        // Skips the start when the service is already running, so its onStart, which registers
        // receivers and posts the notification, is not repeated from here.
        if (!this.status) {
            Intent mIntent = new Intent(this, FlashlightService.class);
            startService(mIntent);
        }
    }

    private void stopService() {
        checkService();
        if (this.status) {
            Intent mIntent = new Intent(this, FlashlightService.class);
            stopService(mIntent);
            // Only the button image is reset. The background keeps whatever the last status
            // broadcast set.
            this.imgBtn.setImageResource(R.drawable.off);
        }
    }

    private void stopSos() {
        // Does nothing unless SOS was started from this activity, so every control and exit path
        // can call it.
        if (this.sosStatus) {
            sosChange(1);
            this.sosStatus = false;
            this.sosBtn.setImageResource(R.drawable.sos_off);
            // Restores ON only when the SOS button turned the switch off, so a switch the user
            // turned off stays off.
            if (this.isChange) {
                this.UserPre.putValue(COLUMN_SERVICE_SWITCH, ON);
                this.serBtn.setImageResource(R.drawable.service_switch_on);
                this.isChange = false;
            }
        }
    }
}
