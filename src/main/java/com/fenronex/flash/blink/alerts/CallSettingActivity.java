/*
 * Screen for tuning how the flash blinks on a call. Three sliders set the on time, the off time
 * and the blink count. Each change is saved at once in the shared preferences file and is followed
 * by a broadcast to CallFlashReceiver. The test button shows a wait dialog and runs
 * turnOnFlashLight on a worker thread, which opens the camera, toggles the torch with those values
 * and releases it. onStop, onDestroy and onBackPressed stop CallSettingsService if it runs, turn
 * the torch off and release the camera. onDestroy and onBackPressed also clear the btnClickCall
 * flag that the service reads.
 */
package com.fenronex.flash.blink.alerts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.Button;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

@SuppressLint("SetJavaScriptEnabled")
public class CallSettingActivity extends Activity {


    /**
     * Same file name as CallSettingsService.PREFS_NAME, so the slider values saved here are the
     * ones the service reads on its next start.
     */
    public static final String PREFS_NAME = "flash_alert_pref";
    public static final String KEY_p_id = "flash_alert";

    static Boolean btnClick = false;
    
    SeekBar onSeekBar;
    SeekBar offSeekBar;
    SeekBar timesSeekBar;
    
    TextView onMSTextView;
    TextView offMSTextView;
    TextView noTimesTextView;
	
	Button testCallButton;
	
	/**
	 * Held only while a test blink runs. turnOnFlashLight opens it only when it is null, and every
	 * path that finishes with it releases it and sets it back to null.
	 */
	Camera camera = null;	
	Boolean isFlashOn = true;
	
	/**
	 * Millisecond durations and blink count read by turnOnFlashLight. They are loaded from
	 * preferences in setScreenView and then kept in step by the slider listeners.
	 */
	int onLength;
	int offLength;
	int noOfTimes;
	/** Keys of the three sliders; the SMS and notification screens set their own. */
	String onLengthKey = "isCallOnLength", offLengthKey = "isCallOffLength", noTimesKey = "isCallNoTimes";
    
    SharedPreferences settings;
	SharedPreferences.Editor editor; 
    CustomizeDialog customizeDialog;
    

    InterstitialAd admob_interstitial;
	AdView admob_banner_view_bottom;
	/**
	 * Gates the interstitial. It is set true in LoadAd and false in onDestroy and onBackPressed,
	 * so an ad that finishes loading after the screen is left is not shown.
	 */
	Boolean show_ad;

	AdRequest interstitial_adRequest, banner_adRequest;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
            	WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_call_setting);
		
		// Built once here and reused for every test press. turnOnFlashLight dismisses it when it
		// releases the camera.
		customizeDialog=new CustomizeDialog(CallSettingActivity.this);
      customizeDialog.setCancelable(true);
		
		settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// LoadAd looks up the banner view in the layout, so it must run after setContentView
		// above.
		LoadAd();
		setScreenView();
	}

	private void setScreenView(){
		testCallButton = (Button) findViewById(R.id.testCallButton);
		testCallButton.setOnClickListener(mTestButtonClickListener);
		
		onMSTextView = (TextView) findViewById(R.id.onMSTextView);
		offMSTextView = (TextView) findViewById(R.id.offMSTextView);
		noTimesTextView = (TextView) findViewById(R.id.noTimesTextView);
		
		onSeekBar = (SeekBar) findViewById(R.id.onSeekBar);
		onSeekBar.incrementProgressBy(100);
		// On and off times range from 0 to 1000 ms. A value of 0 makes the matching sleep in
		// turnOnFlashLight return at once.
		onSeekBar.setMax(1000);
		onSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

		offSeekBar = (SeekBar) findViewById(R.id.offSeekBar);
		offSeekBar.incrementProgressBy(100);
		offSeekBar.setMax(1000);
		offSeekBar.setOnSeekBarChangeListener(mOffSeekBarChangeListener);
		
		timesSeekBar = (SeekBar) findViewById(R.id.timesSeekBar);
		timesSeekBar.incrementProgressBy(1);
		// Blink count ranges from 0 to 25. At the top of every slider, 25 × (1000 + 1000) ms keeps
		// a test running for 50 seconds.
		timesSeekBar.setMax(25);
		timesSeekBar.setOnSeekBarChangeListener(mNoTimesSeekBarChangeListener);

	    // When nothing is saved yet, the defaults are 100 ms on, 100 ms off and 4 blinks.
	    onLength = settings.getInt(onLengthKey, 100);
	    offLength = settings.getInt(offLengthKey, 100);
	    noOfTimes = settings.getInt(noTimesKey, 4);
	    
		// setProgress calls the listener when the value changes. So loading may write the stored
		// value back and send one broadcast per slider.
		onSeekBar.setProgress(onLength);
		onMSTextView.setText(onLength + " ms");
		
		offSeekBar.setProgress(offLength);
		offMSTextView.setText(offLength + " ms");
		
		timesSeekBar.setProgress(noOfTimes);
		noTimesTextView.setText(noOfTimes + " Times");
	}
	
	/**
	 * The blink loop sleeps on its own thread, so the main thread stays free while the dialog
	 * shows. A second press waits for the first blink to end.
	 */
	View.OnClickListener mTestButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
      	    // The dialog is shown on the main thread before the worker starts. It stays up until
      	    // turnOnFlashLight releases the camera.
      	    customizeDialog.show();
      		new Thread(new Runnable() {
      			@Override
      			public void run() {
      				turnOnFlashLight();
      	    	}          		
      		}).start();
        }
    };

	SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		// Called for every step of a drag. Each step commits to preferences and sends a broadcast,
		// so the saved value always matches the slider.
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			onLength = progress;
			// Fetches the same preferences file again with a fresh editor. commit writes
			// synchronously, so the value is stored before the broadcast goes out.
			settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		    editor = settings.edit();
		    editor.putInt(onLengthKey, progress);
    		Log.e(onLengthKey, progress+" ***");
		    editor.commit();
			onMSTextView.setText(progress + " ms");
                
            try{
            	// Explicit intent to CallFlashReceiver carrying the phone-state action name. Any
            	// exception from sending it is only logged, and the slider value stays saved.
            	Intent callFlashIntent = new Intent(CallSettingActivity.this, CallFlashReceiver.class);
            	callFlashIntent.setAction("android.intent.action.PHONE_STATE");	            
            	sendBroadcast(callFlashIntent);
            }
            catch(Exception e){
        	    Log.e("Exception", e.toString());
            }
		}
	};
	
	SeekBar.OnSeekBarChangeListener mOffSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			// Same save, label and broadcast steps as the on-time listener, applied to the off
			// time.
			offLength = progress;
			settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		    editor = settings.edit();
		    editor.putInt(offLengthKey, progress);
    		Log.e(offLengthKey, progress+" ***");
		    editor.commit();
			offMSTextView.setText(progress + " ms");
                
            try{
            	Intent callFlashIntent = new Intent(CallSettingActivity.this, CallFlashReceiver.class);
            	callFlashIntent.setAction("android.intent.action.PHONE_STATE");	            
            	sendBroadcast(callFlashIntent);
            }
            catch(Exception e){
        	    Log.e("Exception", e.toString());
            }
		}

		
	};
	
	SeekBar.OnSeekBarChangeListener mNoTimesSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Same save, label and broadcast steps as the on-time listener, applied to the blink
			// count.
			noOfTimes = progress;
			settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		    editor = settings.edit();
		    editor.putInt(noTimesKey, progress);
    		Log.e(noTimesKey, progress+" ***");
		    editor.commit();
			noTimesTextView.setText(progress + " times");
            
            try{
            	Intent callFlashIntent = new Intent(CallSettingActivity.this, CallFlashReceiver.class);
            	callFlashIntent.setAction("android.intent.action.PHONE_STATE");	            
            	sendBroadcast(callFlashIntent);
            }
            catch(Exception e){
        	    Log.e("Exception", e.toString());
            }
		}

		
	};
	
	/**
	 * Synchronized on the activity, so only one blink runs at a time. Parameters are read only
	 * when this call opens the camera. If a camera is already held on entry, parameters stay null
	 * and the method does nothing.
	 */
	public synchronized void turnOnFlashLight(){
	    final PackageManager pm = getPackageManager();
 	    Camera.Parameters parameters = null;
    	  if (camera == null){
    		  try{
              camera = Camera.open();
              parameters = camera.getParameters();
    		  } catch(RuntimeException e){
					// If opening fails, for example because another app holds the camera, camera
					// stays null and nothing blinks.
					Log.e("Camera Error. Failed to Open. Error: ", e.getMessage());
             }
    	  }
    	  if (camera != null && parameters != null) {
	          if(isFlashSupported(pm)){
		        // With noOfTimes 0 the loop never runs, and the camera is released below.
		        int flashToggles = noOfTimes * 2;     
		        // Odd steps switch the torch off and sleep for offLength; even steps switch it on
		        // and sleep for onLength. With 4 times the order is off, on, off, on, off, on,
		        // off, on: four lit phases, about 800 ms at the 100 ms defaults.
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
				    // The last step is always even, so the torch is lit here. It is switched off,
				    // the camera is released and the dialog closed. Because camera is then null,
				    // the release after the loop is skipped.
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
				            customizeDialog.dismiss();
				            camera = null;
				        }
	

	                	Log.i("-----", i+" flash off");				    	
				    }					
				}
	    	  }else{
	              // This method runs on the worker thread, so the toast is posted to the UI
	              // thread.
	              runOnUiThread(new Runnable() {
	                  public void run() {
	                      Toast.makeText(CallSettingActivity.this, "Flash Light is not supported in your device!", Toast.LENGTH_SHORT).show();
	                  }
	              });
	    	  }
	          // Nothing blinked (no flash, or 0 times): the camera opened above is released and the
	          // dialog closed.
	          if(camera!=null){
	              camera.release();
	              customizeDialog.dismiss();
	              camera = null;
	          }
	      }
	}
	
	/**
	 * Asks the package manager whether the device has a camera flash; it does not query the opened
	 * camera.
	 */
	private boolean isFlashSupported(PackageManager packageManager){
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}
	
	/**
	 * Acts only when isFlashOn is set and a camera is held. It switches the torch off and stops
	 * the preview, but keeps the camera open.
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
	
	/**
	 * Releases the camera only on devices that report a flash. With no camera held, stopPreview
	 * throws, and the catch prints the trace and shows a toast.
	 */
	public void flash_stop() {
    try {    	
         final PackageManager pm = getPackageManager();
         if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) { 
               camera.stopPreview();
               camera.release();  
               camera = null;
               isFlashOn = false;
         }               
    } catch (Exception e) {
         e.printStackTrace();
         Toast.makeText(getBaseContext(), "Exception flashLightOff",
                  Toast.LENGTH_SHORT).show();
    }
	}
	
	@Override
	protected synchronized void onStop() {
        // Synchronized, like onDestroy and onBackPressed: a running test blink ends before the
        // camera is released here.
        // Stops CallSettingsService only if it appears among the running services.
        ActivityManager manager = (ActivityManager) getSystemService (Context.ACTIVITY_SERVICE);            
        for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if(CallSettingsService.class.getName().equals(service.service.getClassName()))
            {
                getApplicationContext().stopService(new Intent(this, CallSettingsService.class));
            }
        }
	    // A lit torch is switched off before release. Releasing frees the camera so other apps can
	    // open it.
	    if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                camera.stopPreview(); 
            }
        }
		 if(camera!=null){
			camera.release();
			camera = null;
		}	    
		super.onStop();
	}
	
	@Override
	protected synchronized void onDestroy() {
		// Keeps an interstitial that is still loading from showing once it finishes.
		show_ad = false;
		settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    editor = settings.edit();
		// Clears the flag that CallSettingsService reads in onStartCommand. While it is false, a
		// service start releases its camera instead of blinking.
		editor.putBoolean("btnClickCall",false);
		editor.commit();
	       // Stop the call settings service if it is running.
        ActivityManager manager = (ActivityManager) getSystemService (Context.ACTIVITY_SERVICE);            
        for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if(CallSettingsService.class.getName().equals(service.service.getClassName()))
            {
                getApplicationContext().stopService(new Intent(this, CallSettingsService.class));
            }
        }
	    if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                camera.stopPreview(); 
            }
        }
		 if(camera!=null){
			camera.release();
			camera = null;
		}	    
		super.onDestroy();
	}
	
	@Override
	public synchronized void onBackPressed() {
		// Same shutdown steps as onDestroy, run before the default back handling finishes the
		// activity.
		show_ad = false;
		settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    editor = settings.edit();
		editor.putBoolean("btnClickCall",false);
		editor.commit();
	       // Stop the call settings service if it is running.
        ActivityManager manager = (ActivityManager) getSystemService (Context.ACTIVITY_SERVICE);            
        for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if(CallSettingsService.class.getName().equals(service.service.getClassName()))
            {
                getApplicationContext().stopService(new Intent(this, CallSettingsService.class));
            }
        }
	    if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                camera.stopPreview(); 
            }
        }
		 if(camera!=null){
			camera.release();
			camera = null;
		}	    
		super.onBackPressed();
	}
	
	/**
	 * Registers a home-button watcher, then loads a bottom banner and an interstitial. The
	 * interstitial shows as soon as it loads while show_ad is true.
	 */
	private void LoadAd() {
		show_ad = true;
		Toast.makeText(getApplicationContext(), "Ad Loading...", Toast.LENGTH_SHORT).show();
		HomeWatcher mHomeWatcher = new HomeWatcher(CallSettingActivity.this);
		mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

		

		    @Override
		    public void onHomeLongPressed() {
		    }

			@Override
			public void onHomePressed() {
				Log.e("Home::", "On Home Called...");
				// On a home press the task moves to the back, the screen finishes and then the
				// app's own process is killed. That also ends any blink thread that is running.
				CallSettingActivity.this.moveTaskToBack(true);
				CallSettingActivity.this.finish();
				
				int pid = android.os.Process.myPid();
				android.os.Process.killProcess(pid);
			}
		});
		mHomeWatcher.startWatch();
		
		admob_banner_view_bottom = (AdView) findViewById(R.id.main_adView_bottom);
		banner_adRequest = new AdRequest.Builder().build();
		admob_banner_view_bottom.loadAd(banner_adRequest);
				
		admob_interstitial = new InterstitialAd(this);
		admob_interstitial.setAdUnitId(getResources().getString(R.string.admob_interstial_ad_unit));
		interstitial_adRequest = new AdRequest.Builder().build();
		admob_interstitial.loadAd(interstitial_adRequest);
		admob_interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.e("Ad mob", "Ad loading...");
				// Shows the ad only if show_ad is still true, that is, if neither back nor destroy
				// has run since LoadAd.
				if (admob_interstitial != null && show_ad) {
					admob_interstitial.show();
				}
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.e("Ad mob", "Ad Failed to Load...");
			}
			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}
		});
	}

}
