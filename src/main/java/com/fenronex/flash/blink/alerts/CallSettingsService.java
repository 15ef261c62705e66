/*
 * Blinks the flash for a call using the preferences that the call settings screen writes. Each
 * start reads the btnClickCall flag along with the on time, off time and blink count. When the
 * flag is true it runs turnOnFlashLight on a new thread; otherwise it switches off and releases
 * any camera it still holds. turnOnFlashLight opens the camera, toggles the torch noOfTimes times,
 * then releases it.
 */
package com.fenronex.flash.blink.alerts;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.IBinder;
import android.util.Log;

public class CallSettingsService extends Service {
	
    public static final String PREFS_NAME = "flash_alert_pref";
    public static final String KEY_p_id = "flash_alert";
	Boolean btnClickCall;
    
	Camera camera = null;	
	Boolean isFlashOn = true;
	int i = 1;
	
	int onLength;
	int offLength;
	int noOfTimes;
    
    SharedPreferences settings;
	SharedPreferences.Editor editor; 
	
	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        settings = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    // Read again on every start, so a slider change takes effect on the next start without
	    // restarting the service.
	    btnClickCall = settings.getBoolean("btnClickCall",false);
	    // Keys and defaults match CallSettingActivity: 100 ms on, 100 ms off and 4 blinks.
	    onLength = settings.getInt("isCallOnLength", 100);
	    offLength = settings.getInt("isCallOffLength", 100);
	    noOfTimes = settings.getInt("isCallNoTimes", 4);
	    
	    Log.d("", " **********  btnClickCall "+btnClickCall);
	    
	    // The blink, about noOfTimes × (on + off) ms long, runs on its own thread, so the main
	    // thread stays free. A start that comes meanwhile waits for it to end.
	    if(btnClickCall){
		    Log.d("", " **********  btnClickCall ");
	    	new Thread(new Runnable() {
	    		public void run() {
	    			turnOnFlashLight();
	    		}
	    	}).start();
	    }
	    else{
		    // Only a camera left from an earlier run can be held here. It is switched off and
		    // released.
		    if (camera != null) {
	            Camera.Parameters parameters = camera.getParameters();
	            if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
	                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	                camera.setParameters(parameters);
	                camera.stopPreview(); 
	            }
	        }
			 if(camera!=null){
				camera.release();
				camera = null;
			}	    
	    }
		// Returns the start mode from the Service default.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound; returning null refuses any bind.
		return null;
	}
	

	
	/**
	 * Same steps as the test in CallSettingActivity, without the dialog. Parameters are read only
	 * when this call opens the camera, so it does nothing if a camera is already held.
	 */
	public synchronized void turnOnFlashLight(){
	    final PackageManager pm = getApplicationContext().getPackageManager();
 	    Camera.Parameters parameters = null;
    	  if (camera == null){
    		  try{
              camera = Camera.open();
              parameters = camera.getParameters();
    		  } catch(RuntimeException e){
					Log.e("Camera Error. Failed to Open. Error: ", e.getMessage());
             }
    	  }
    	  if (camera != null && parameters != null) {
	          if(isFlashSupported(pm)){
		        int flashToggles = noOfTimes * 2;     
		        for (int i = 1; i <= flashToggles; i++){
					if(i % 2 == 0){
						isFlashOn = true;
						parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
						camera.setParameters(parameters);
						camera.startPreview();
						
						Log.i("-----", i+" flash on");
						try {
							Thread.sleep(onLength);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}					    
					}
					else{
						parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
						camera.setParameters(parameters);
						camera.stopPreview();
						
						Log.i("-----", i+" flash off");
						try {
							Thread.sleep(offLength);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				    // The last step is an on step, so the torch is switched off and the camera
				    // released here. The release after the loop is then skipped.
				    if(i==flashToggles){
				    	if(camera!=null){ 
				            parameters = camera.getParameters(); 
				            if(parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)){ 
				                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF); 
				                camera.setParameters(parameters); 
				                camera.stopPreview(); 
				            } 
				        } 
				    	if(camera!=null){
				            camera.release();
				            camera = null;
				        }
	

	                	Log.i("-----", i+" flash off");				    	
				    }					
				}
	    	  }
	          // Nothing blinked (no flash, or no blinks set): the camera opened above is released.
	          if(camera!=null){
	              camera.release();
	              camera = null;
	          }
	      }
	}
	
	private boolean isFlashSupported(PackageManager packageManager){
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}
	
	/**
	 * Switches the torch off but keeps the camera open. It does nothing when isFlashOn is false or
	 * no camera is held.
	 */
	public void turnOffFlash() {
	    if (isFlashOn) {
	      if (camera == null) {
	        return;
	      }
	      Camera.Parameters parameters = camera.getParameters();
	      parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
	      camera.setParameters(parameters);
	        camera.stopPreview();
	      isFlashOn = false;
	    }
	  }
}
