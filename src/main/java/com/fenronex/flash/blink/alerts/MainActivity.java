/*
 * Stores on/off switches for call, SMS, status bar and app-filtering flash alerts in the
 * "flash_alert_pref" preferences, restores the master toggle and checkboxes from those keys in the
 * private setContentView() helper, and rewrites the keys as the user clicks. Changes to the call
 * and SMS switches also send an explicit broadcast to CallFlashReceiver or SMSFlashReciever. The
 * status bar and filtering switches are stored as on only while the stored "onServiceConnected"
 * flag is true. The activity also loads a banner ad and an interstitial ad, uses show_ad to hold
 * back a late interstitial once the user navigates away, and drives the camera torch through the
 * shared cam field.
 */
package com.fenronex.flash.blink.alerts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gc.materialdesign.views.Button;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.fenronex.flash.blink.alerts.exit.ExitActivity;
import com.tjeannin.apprate.AppRate;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Activity {
	
	/**
	 * Preference file that every listener here reads and writes with MODE_PRIVATE.
	 */
	public static final String PREFS_NAME = "flash_alert_pref";
	public static final String KEY_p_id   = "flash_alert";
	
	android.widget.Button callSettingButton;
	android.widget.Button smsSettingButton;
	android.widget.Button applicationFilteringSettingButton;
	android.widget.Button applicationButton;
	
	Button mainToggleButtonOn;
	Button mainToggleButtonOff;
	
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	
	CheckBox callToggleButton; 
	CheckBox smsToggleButton; 
	CheckBox statusbarToggleButton; 
	CheckBox applicationFilteringToggleButton; 
	
	LinearLayout helpLinearLayout;
	LinearLayout aplicationFilteringLinearLayout;
	/**
	 * Snapshots of stored flags; setContentView() fills all of them and onResume() refreshes
	 * three, and isonServiceConnected is the only one the listeners consult.
	 */
	Boolean isMainToggleButton, isCallToggleOn, isSMSToggleOn, isStatusbarToggleOn, isApplicationFilteringToggleOn, isonServiceConnected;
	
	AdRequest banner_adRequest, interstitial_adRequest;
	Button iconbtn;
				/** Admob */
				AdView admob_banner_view_bottom;
				InterstitialAd admob_interstitial;
	/** flash Light */
	Camera cam;
	/**
	 * True while the torch is off, so the next icon press turns it on; it starts true in
	 * setContentView().
	 */
	Boolean flashon;
	/** Show Ad */
	Boolean show_ad;
	
	/**
	 * Visible while the master switch is on; clicking it switches everything off by storing false
	 * for all five keys and disabling the four checkboxes, while their checked marks stay as they
	 * were.
	 */
	View.OnClickListener mMainToggleClickListenerOn = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			editor 	 = settings.edit();
			editor.putBoolean("isMainToggleButton", false);
			editor.putBoolean("isCallToggleOn", false);
			editor.putBoolean("isSMSToggleOn", false);
			editor.putBoolean("isStatusbarToggleOn", false);
			editor.putBoolean("isApplicationFilteringToggleOn", false);
			editor.commit();
				
			callToggleButton.setEnabled(false);
			smsToggleButton.setEnabled(false);
			statusbarToggleButton.setEnabled(false);
			applicationFilteringToggleButton.setEnabled(false);
			
			mainToggleButtonOn.setVisibility(View.GONE);
			mainToggleButtonOff.setVisibility(View.VISIBLE);
		}
	};
			
	/**
	 * Visible while the master switch is off; clicking it turns call and SMS alerts on, and turns
	 * status bar and filtering on as well when the notification service flag was true.
	 */
	View.OnClickListener mMainToggleClickListenerOff = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				editor 	 = settings.edit();
				
				// Uses the flag last read from preferences in setContentView() or onResume(), not
				// a live check of the service.
				if(isonServiceConnected)
				{
					//true to statusbar and application filtering toggle buttons
					editor.putBoolean("isStatusbarToggleOn", true);
					editor.putBoolean("isApplicationFilteringToggleOn", true);
					statusbarToggleButton.setChecked(true);
					applicationFilteringToggleButton.setChecked(true);
				}
				
				callToggleButton.setChecked(true);
				smsToggleButton.setChecked(true);
				callToggleButton.setEnabled(true);
				smsToggleButton.setEnabled(true);
				
				statusbarToggleButton.setEnabled(true);
				applicationFilteringToggleButton.setEnabled(true);
				
				editor.putBoolean("isMainToggleButton", true);
				editor.putBoolean("isCallToggleOn", true);
				editor.putBoolean("isSMSToggleOn", true);
				// Committed before the broadcast below, so the new values are already written when
				// the receiver is triggered.
				editor.commit();
				
				mainToggleButtonOn.setVisibility(View.VISIBLE);
				mainToggleButtonOff.setVisibility(View.GONE);
				
				try {
					// Explicit intent delivered only to CallFlashReceiver with the PHONE_STATE
					// action and no phone-state extras; any failure is only logged.
					Intent callFlashIntent= new Intent(MainActivity.this, CallFlashReceiver.class);
					callFlashIntent.setAction("android.intent.action.PHONE_STATE");
					sendBroadcast(callFlashIntent);
				} catch (Exception e) {
					Log.e("Exception", e.toString());
				}
			}
		};
	
		View.OnClickListener mapplicationButtonClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Cleared so that an interstitial finishing its load while the app list is
					// open is not shown.
					show_ad = false;
					Intent applicationListintent = new Intent(MainActivity.this, AllAppsListActivity.class);
					startActivity(applicationListintent);	
				}
			};
				
					
	/**
	 * Copies the checkbox's state after the click into isCallToggleOn, then notifies
	 * CallFlashReceiver the same way the master "off" button does.
	 */
	View.OnClickListener mCallOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (callToggleButton.isChecked())
				{
					settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
					editor = settings.edit();
					editor.putBoolean("isCallToggleOn", true);
					editor.commit();
				}
				else
				{
					settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
					editor = settings.edit();
					editor.putBoolean("isCallToggleOn", false);
					editor.commit();
				}
				try {
					Intent callFlashIntent= new Intent(MainActivity.this, CallFlashReceiver.class);
					callFlashIntent.setAction("android.intent.action.PHONE_STATE");
					sendBroadcast(callFlashIntent);
				} catch (Exception e) {
					Log.e("Exception", e.toString());
				}
			}
		};
	
		View.OnClickListener mCallSettingsListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					show_ad = false;
					Intent callSettingsIntent= new Intent(MainActivity.this, CallSettingActivity.class);
					startActivity(callSettingsIntent);
				}
			};
			
			View.OnClickListener mSMSSettingsListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					show_ad = false;
					Intent smsSettingsIntent= new Intent(MainActivity.this, SMSsettingsActivity.class);
					startActivity(smsSettingsIntent);
				}
			};
				
			View.OnClickListener applicationFilteringSettingListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					show_ad = false;
					Intent applicationFilteringIntent= new Intent(MainActivity.this, StatusbarSettingsActivity.class);
					startActivity(applicationFilteringIntent);
				}
			};
					
		View.OnClickListener mSMSOnClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same pattern as the call switch: it stores isSMSToggleOn and then sends
					// SMSFlashReciever an SMS_RECEIVED intent that carries no message data.
					if(smsToggleButton.isChecked())
					{
          
						settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);editor = 
						settings.edit();
						editor.putBoolean("isSMSToggleOn", true);
						editor.commit();
					}
					else
					{
						settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
						editor = settings.edit();
						editor.putBoolean("isSMSToggleOn", false);
						editor.commit();
					}
						
					try {
						Intent smsFlashIntent= new Intent(MainActivity.this, SMSFlashReciever.class);
						smsFlashIntent.setAction("android.provider.Telephony.SMS_RECEIVED");
						sendBroadcast(smsFlashIntent);
					} catch (Exception e) {
						Log.e("Exception", e.toString());
					}
				}
			};
		
			
		/**
		 * Checking stores both status bar and filtering as on, but only when the service flag is
		 * set; otherwise it shows a toast and opens the accessibility settings, storing nothing
		 * and leaving the box checked. Unchecking clears only the status bar key.
		 */
		View.OnClickListener mStatusbarOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(statusbarToggleButton.isChecked())
				{
               
					if (isonServiceConnected) 
					{
						//true to statusbar and application filtering toggle buttons
						settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
						editor = settings.edit(); 
						editor.putBoolean("isStatusbarToggleOn", true);
						editor.putBoolean("isApplicationFilteringToggleOn", true);
						editor.commit();
					}
					else
					{
						Toast.makeText(MainActivity.this, "Please Enable Notification Service first !" , Toast.LENGTH_LONG).show();
						
						startActivity(new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS));
					}


				}
				else
				{
					settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
					editor = settings.edit();
					editor.putBoolean("isStatusbarToggleOn", false);
					editor.commit();
				}
			}
		};

			/**
			 * Checking behaves like the status bar switch but opens no settings screen when the
			 * service flag is off. Unchecking clears both the filtering and status bar keys.
			 */
			View.OnClickListener mApplicationFilteringOnClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(applicationFilteringToggleButton.isChecked())
					{
						if (isonServiceConnected) 
						{
							settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
							editor = settings.edit(); 
							editor.putBoolean("isStatusbarToggleOn", true);
							editor.putBoolean("isApplicationFilteringToggleOn", true);
							editor.commit();
						}
						else
						{
							Toast.makeText(MainActivity.this, "Please Enable Notification Service from Settings" , Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
						editor = settings.edit();
						editor.putBoolean("isApplicationFilteringToggleOn", false);
						editor.putBoolean("isStatusbarToggleOn", false);
						editor.commit();
					}
				}
			};
		
			/**
			 * Opens the app list from the filtering row; unlike applicationButton, it leaves
			 * show_ad unchanged.
			 */
			View.OnClickListener mApplicationListListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent applicationListintent = new Intent(MainActivity.this, AllAppsListActivity.class);
					startActivity(applicationListintent);	
				}
			};
					
		/**
		 * Shows the popup_help layout in an untitled dialog that spans the screen width and wraps
		 * its height.
		 */
		View.OnClickListener mhelpListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					final Dialog dialog_show;
					dialog_show = new Dialog(MainActivity.this);
					final Window window = dialog_show.getWindow();
					dialog_show.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog_show.setContentView(R.layout.popup_help);
				
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					// Copies the window's current attributes so that only width and height change.
					lp.copyFrom(window.getAttributes());
					lp.width   = WindowManager.LayoutParams.FILL_PARENT;
					lp.height  = WindowManager.LayoutParams.WRAP_CONTENT;
				
					window.setAttributes(lp);
					dialog_show.show();
					
					// Close button
					Button close = (Button) window.findViewById(R.id.btn_close);
					close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The close button in popup_help only dismisses the dialog.
							dialog_show.dismiss();
						}
					});
				}
			};
	ImageView settingImageView,noticeImageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState); 
		
		//fullscreen purpose
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title feature must be requested before any content is set, or Android throws; that
		// is why this runs before setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        setContentView(R.layout.activity_main);
		// Must be assigned before the helper below and onResume(), both of which read from it.
		settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The no-argument private helper defined below, not Activity.setContentView(int).
		setContentView();
		
	}//onCreate
	
	@Override
	protected void onResume() {
	
		// Refreshes the service flag and two switch values, for example after returning from the
		// accessibility settings; the checkboxes themselves are not updated here.
		isonServiceConnected = settings.getBoolean("onServiceConnected", false);
		isStatusbarToggleOn = settings.getBoolean("isStatusbarToggleOn", false);
		isApplicationFilteringToggleOn = settings.getBoolean("isApplicationFilteringToggleOn", false);
		super.onResume();
	}

    /**
     * Starts the rating prompt and the ads, wires the torch icon and every listener, then restores
     * each control from preferences. setChecked() does not fire an OnClickListener, so the restore
     * writes no preferences.
     */
    private void setContentView(){
    
		/** App Rate */
		new AppRate(this)
		.setMinDaysUntilPrompt(0) // Set custom number of days
		.setMinLaunchesUntilPrompt(3) // Set custom number of launches
		.setShowIfAppHasCrashed(false) // Don't show rating dialog if app has crashed
		.init();
	
		LoadAd();
	
		iconbtn=(Button)findViewById(R.id.iconbtn);
	
		// Starts true, so the first press on the icon opens the camera and turns the torch on.
		flashon=true;
		iconbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				if (flashon) {
					flashon=false;
					flashLightOn();
			
				} else {
					flashon=true;
					flashLightOff();
			
				}
			
			}
		});
	
		//toggle button on off
		mainToggleButtonOn = (Button)findViewById(R.id.maintoggleButtonOn);
		mainToggleButtonOff = (Button)findViewById(R.id.maintoggleButtonOff);
		mainToggleButtonOn.setOnClickListener(mMainToggleClickListenerOn);
		mainToggleButtonOff.setOnClickListener(mMainToggleClickListenerOff);
		
		//call toggle button
		callToggleButton = (CheckBox)findViewById(R.id.callToggleButton);
		// Overwritten further down by the stored isCallToggleOn value.
		callToggleButton.setChecked(true); 
		
		//sms toggle button
		smsToggleButton = (CheckBox)findViewById(R.id.smsToggleButton);
		
		//statusbar toggle button
		statusbarToggleButton = (CheckBox)findViewById(R.id.statusbarToggleButton);
		applicationFilteringToggleButton = (CheckBox)findViewById(R.id.applicationFilteringToggleButton);
		
		callSettingButton = (android.widget.Button) findViewById(R.id.callSettingButton);
		callSettingButton.setOnClickListener(mCallSettingsListener);
		
		smsSettingButton = (android.widget.Button) findViewById(R.id.smsSettingButton);
		smsSettingButton.setOnClickListener(mSMSSettingsListener);
		
		applicationFilteringSettingButton = (android.widget.Button) findViewById(R.id.applicationFilteringSettingButton);
		applicationFilteringSettingButton.setOnClickListener(applicationFilteringSettingListener);
		
		aplicationFilteringLinearLayout = (LinearLayout) findViewById(R.id.aplicationFilteringLinearLayout);
		applicationButton = (android.widget.Button) findViewById(R.id.applicationButton);
		applicationButton.setOnClickListener(mapplicationButtonClickListener);
		// The filtering row and applicationButton both open AllAppsListActivity.
		aplicationFilteringLinearLayout.setOnClickListener(mApplicationListListener);
		
		
		callToggleButton.setOnClickListener(mCallOnClickListener);
		smsToggleButton.setOnClickListener(mSMSOnClickListener);
		statusbarToggleButton.setOnClickListener(mStatusbarOnClickListener);
		applicationFilteringToggleButton.setOnClickListener(mApplicationFilteringOnClickListener);

		helpLinearLayout = (LinearLayout) findViewById(R.id.helpLinearLayout);
		helpLinearLayout.setOnClickListener(mhelpListener);
		
		// Every key defaults to false, so on a first run the master switch shows as off and the
		// four checkboxes are disabled and unchecked.
		isMainToggleButton = settings.getBoolean("isMainToggleButton", false);
		isCallToggleOn = settings.getBoolean("isCallToggleOn", false);
		isSMSToggleOn = settings.getBoolean("isSMSToggleOn", false);
		isStatusbarToggleOn = settings.getBoolean("isStatusbarToggleOn", false);
		isApplicationFilteringToggleOn = settings.getBoolean("isApplicationFilteringToggleOn", false);
		
		isonServiceConnected = settings.getBoolean("onServiceConnected", false);
		
		// The master flag controls only visibility and enablement; each checked state is restored
		// on its own below.
		if (isMainToggleButton) 
		{
			mainToggleButtonOn.setVisibility(View.VISIBLE);
			mainToggleButtonOff.setVisibility(View.GONE);
				
			callToggleButton.setEnabled(true);
			smsToggleButton.setEnabled(true);
			statusbarToggleButton.setEnabled(true);
			applicationFilteringToggleButton.setEnabled(true);
		}
		else
		{
			mainToggleButtonOn.setVisibility(View.GONE);
			mainToggleButtonOff.setVisibility(View.VISIBLE);
			
			callToggleButton.setEnabled(false);
			smsToggleButton.setEnabled(false);
			statusbarToggleButton.setEnabled(false);
			applicationFilteringToggleButton.setEnabled(false);
		}
		
		if (isCallToggleOn) 
			callToggleButton.setChecked(true);
		else
			callToggleButton.setChecked(false);
		
		if (isSMSToggleOn) 
			smsToggleButton.setChecked(true);
		else
			smsToggleButton.setChecked(false);
		
		if (isStatusbarToggleOn) 
			statusbarToggleButton.setChecked(true);
		else
			statusbarToggleButton.setChecked(false);
		
		if (isApplicationFilteringToggleOn) 
			applicationFilteringToggleButton.setChecked(true);
		else
			applicationFilteringToggleButton.setChecked(false);
    }
    
    
    
  private void LoadAd(){
     // Set true so that the interstitial is shown as soon as it loads, unless a navigation clears
     // the flag first.
     show_ad = true;
     Toast.makeText(getApplicationContext() , "Ad Loading...", Toast.LENGTH_SHORT).show();
     /** Kill the app when the home key is pressed */
     HomeWatcher mHomeWatcher;
     mHomeWatcher = new HomeWatcher(this);
     // A Home press finishes the activity and then kills the app's own process.
     mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
     @Override
     public void onHomePressed() {
       Log.e("Home::","On Home Called...");
       moveTaskToBack(true);
       finish();

       // The process ends right after finish(), so whatever would normally follow finish() may
       // never run.
       int pid = android.os.Process.myPid();
       android.os.Process.killProcess(pid);
     }

     @Override
     public void onHomeLongPressed() {}
    });
    mHomeWatcher.startWatch();
    
    /** Banner Ad */
    admob_banner_view_bottom = (AdView)findViewById(R.id.main_adView_bottom);
    banner_adRequest         = new AdRequest.Builder().build();
    admob_banner_view_bottom.loadAd(banner_adRequest);
    /** Interstitial Ad */
    admob_interstitial 	   = new InterstitialAd(MainActivity.this);
    // The interstitial unit id comes from a string resource.
    admob_interstitial.setAdUnitId(getResources().getString(R.string.admob_interstial_ad_unit));
    interstitial_adRequest   = new AdRequest.Builder().build();
    admob_interstitial.loadAd(interstitial_adRequest);
    // The listener is attached after loadAd(); onAdLoaded shows the ad at once if show_ad is still
    // true.
    admob_interstitial.setAdListener(new AdListener(){
      @Override
      public void onAdLoaded() {
        Log.e("Ad mob","Ad loading...");
        if(admob_interstitial != null && show_ad)
        {
          admob_interstitial.show();   
        }
      }
      @Override
      public void onAdFailedToLoad(int errorCode) {
        Log.e("Ad mob","Ad Failed to Load...");
      }
      @Override
      public void onAdLeftApplication() {
        super.onAdLeftApplication();   
      }
    });
  }
	
	/**
	 * Releases the camera only when the device reports a flash; if cam is null, the resulting
	 * exception is caught and a toast is shown.
	 */
	protected void flashLightOff() {
		
	try {
		if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){  
		cam.stopPreview();  
		cam.release();  
		cam = null;
		        }
		    }
		    catch (Exception e) {

		        e.printStackTrace();
				Toast.makeText(getBaseContext(),"Exception flashLightOff",
										Toast.LENGTH_SHORT).show();

		    }
	}

	protected void flashLightOn() {
	
		try {
			if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){  
				// Camera.open() with no argument opens the first back-facing camera; it throws if
				// the camera is busy, and the catch below turns that into a toast.
				cam= Camera.open();
				Parameters p=cam.getParameters();
				p.setFlashMode(Parameters.FLASH_MODE_TORCH);
				cam.setParameters(p);
				// The torch is lit by setting TORCH flash mode in the parameters and then starting
				// the preview.
				cam.startPreview();
		        }
		    }
		    catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getBaseContext(),"Exception flashLightOn()",Toast.LENGTH_SHORT).show();
		    }
	}
  
  @Override
  public void onBackPressed() {
    // Goes to ExitActivity and finishes, so pressing back from there does not return to this
    // screen.
    show_ad = false;
    Intent i = new Intent(getApplicationContext() , ExitActivity.class);
    startActivity(i);
    finish();     
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Prevents an interstitial that loads during teardown from being shown.
    show_ad = false;
    // A torch left on is released, so other apps can open the camera.
    if (cam != null)
      flashLightOff();
  }  
}
