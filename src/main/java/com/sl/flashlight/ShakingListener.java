/*
 * Watches the accelerometer and toggles the camera's torch after a run of strong shakes, or
 * straight away on a direct request. onSensorChanged reads the threshold and switch from
 * "UserConfig" preferences, counts hard readings and calls onShake("Service"). onShake opens the
 * camera once, turns the torch on or hands off to releaseCamera, and broadcasts the new status for
 * button and service sources. The constructor starts listening through resume; pause stops it and
 * frees the camera.
 */
package com.sl.flashlight;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakingListener implements SensorEventListener
{
	
	public Camera cam;
    private static final int FORCE_THRESHOLD_MIN = 100;
    private static final int TIME_THRESHOLD = 100;
    private static final int SHAKE_TIMEOUT = 500;
    private static final int SHAKE_DURATION = 500;
    private static final int SHAKE_COUNT = 5;
    private float mLastX = -1.0f, mLastY = -1.0f, mLastZ = -1.0f;
    private long mLastTime;
    private int Force_threshold;
    private SensorManager mSensorMgr;
    private int mShakeCount = 0;
	private long mLastShake;
	private long mLastForce;
    private Context mContext;
    ShakeConfig UserPre;
    private String SerSwitch;
    public Camera.Parameters p;
    public boolean isOpen = false;
    public String sts = "OFF";
    
    public ShakingListener(Context context){
    	this.mContext = context;	
        resume();
    }

    public void onShake(String source) {
    	// The service source acts only when the stored switch equals Main_Flashlight.ON; button
    	// and SOS requests always toggle.
    	if(source.equals("Service") && SerSwitch.equals(Main_Flashlight.ON) || source.equals("button") || source.equals("SOS")){
    		UserPre = null;
    		SerSwitch = null;
	    	// The camera and its parameters are opened once and kept until releaseCamera closes
	    	// them.
	    	if(isOpen==false){
	    	 cam = Camera.open();
	    	isOpen = true;
	    	p = cam.getParameters();
	    	}
		// sts drives the toggle: "OFF" turns the torch on, while any other value shuts the camera
		// and resets sts to "OFF".
		if(sts.equals("OFF")){
			p.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
			cam.setParameters(p);			
			sts = "ON";
		}else{
			releaseCamera();
		}
		// SOS toggles are not broadcast.
		if(source.equals("button") || source.equals("Service")){
			Intent mIntent = new Intent();
			mIntent.setAction("com.sl.flashlight.FlashlightService");
			mIntent.putExtra("status", sts);
			mContext.sendBroadcast(mIntent);			
		}
        
                
    	}
    }
    
    public void releaseCamera(){
    	if(isOpen){
    		p.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
    		cam.setParameters(p);
    		cam.stopPreview();
     	   cam.release();
     	   cam = null;
        }  
    	isOpen = false;
		   sts = "OFF";
    }
    
    public boolean getStatus(boolean isOpenSts){
		return isOpen;
    	
    }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
		long now = System.currentTimeMillis();
		
		// More than 500 ms since the last hard reading resets the count, so the shakes must come
		// in quick succession.
		if(now-mLastForce > SHAKE_DURATION){
		mShakeCount=0;
		}
		
		// Readings less than 100 ms after the last kept one are skipped, and the stored axis
		// values stay unchanged.
		if((now-mLastTime)>TIME_THRESHOLD){
			long diff = now-mLastTime;
			// change of the summed axis values, scaled by the elapsed time
			float speed = Math.abs(event.values[0]+event.values[1]+event.values[2]-mLastX-mLastY-mLastZ)/diff*10000;
			// For example, sums changing by 2.0 over 125 ms give 2.0/125*10000 = 160, which passes
			// the 100 floor but must still beat the stored threshold, 340 by default.
			if(speed > FORCE_THRESHOLD_MIN){
				UserPre = new ShakeConfig(mContext,"UserConfig");				
				SerSwitch = UserPre.getValue(Main_Flashlight.COLUMN_SERVICE_SWITCH);
				Force_threshold = UserPre.getIntValue(Main_Flashlight.COLUMN_VALUE);
				if(speed > Force_threshold){
				// The fifth hard reading, if at least 500 ms has passed since the last trigger,
				// fires the toggle and restarts the count.
				if((++mShakeCount >= SHAKE_COUNT)&&(now-mLastShake>SHAKE_TIMEOUT)){
					
					mLastShake = now;
					mShakeCount = 0;
					onShake("Service");
				}
				mLastForce = now;
			}
			}
			mLastTime = now;
			mLastX = event.values[0];
			mLastY = event.values[1];
			mLastZ = event.values[2];
		}
		}
	}

	public void resume() {
        mSensorMgr = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorMgr == null) {
            throw new UnsupportedOperationException("Sensors not supported");
        }
        // If registration fails, the listener is removed and an exception is thrown, so the
        // constructor fails too.
        boolean supported = mSensorMgr.registerListener(this, mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        if (!supported) {
            mSensorMgr.unregisterListener(this);
            throw new UnsupportedOperationException("Accelerometer not supported");
        }
    }
	
	public void pause() {
        // Clearing mSensorMgr makes a repeated pause do nothing, and resume must run again before
        // shakes are seen.
        if (mSensorMgr != null) {
            mSensorMgr.unregisterListener(this);
            mSensorMgr = null;  
            releaseCamera();
        }
    }
}
