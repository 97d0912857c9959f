/*
 * Shows a live countdown to the next sunset or sunrise for the device's location, with the date,
 * place name, time-of-day background and optional extra details. onResume registers GPS and
 * network listeners and uses the last known fix at once; every fix goes through locationResolved,
 * which rebuilds the Calculator for the new coordinates, restarts the countdown and swaps the
 * resolving panel for the countdown panel. A one-second CountDownTimer refreshes the shared
 * current Date and background on each tick and restarts itself when it runs out. onPause saves the
 * nerd-mode flag, stops the timer and removes the listener. When isPro returns true, onCreate runs
 * a license check whose negative result shows a purchase dialog.
 */
package com.talrara.sunrisesunset.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.talrara.android.core.core.BaseActivity;
import com.talrara.sunrisesunset.core.calc.Calculator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SunriseSunset extends BaseActivity {

	/**
	 * Extra keys for the Intent sent to TimeCalculator in startTimeCalculator.
	 */
	public static final String BACKGROUND = "background";
	public static final String CURRENT_TIME = "current_time";
	public static final String ADDRESS = "address";
	
	/**
	 * Preference key under which onPause stores the nerd-mode flag and initMembers reads it back.
	 */
	private static final String NERD_MODE = "nerd_mode";

	/**
	 * Dialog ids handled by onCreateDialog; they must differ from each other.
	 */
	private static final int UNLICENSED = 0;
	private static final int PRO_CONTENT = 1;

	/**
	 * Your public licensing key.
	 */
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	// Generate your own 20 random bytes, and put them here.
	private static final byte[] SALT = new byte[] {
	    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	protected LicenseChecker mChecker;
	protected LicenseCheckerCallback mLicenseCheckerCallback;
      
	private Geocoder mGeocoder;
	private LocationManager mLocationManager;
	private Calculator mCalc;

	private TextView mCountDown;
	private TextView mDate;
	private TextView mLocation;
	private TextView mSunriseOrSunset;
	private TextView mLightLeftDef;
	private TextView mLightLeft;
	private TextView mCurrentTime;
	private Button mNerdModeButton;
	private TextView mNerdText;
	private LinearLayout mResolveLocation;
	private LinearLayout mCountDownInfo;
	private RelativeLayout mMainBackground;
	
	/**
	 * Seconds between sunset and the end of evening civil twilight, or between the next sunrise
	 * and its morning civil twilight; onTick adds it to the remaining seconds to fill the second
	 * display.
	 */
	private long mDiff;
	/**
	 * True while the timer counts to sunset or sunrise; false while it counts to the end of
	 * evening civil twilight.
	 */
	private boolean mCountIsSunriseSunset;
	
	private Date mCurrentDate;
	private SimpleDateFormat mDateFormat;
		
	protected double mLatitude;
	protected double mLongitude;
	
	/**
	 * Stays false until a fix arrives; toggleDisplayMode uses it to pick which panel is visible.
	 */
	private boolean mLocationResolved;
	
	private CountDownTimer mCountDownTimer;
	private boolean mNerdMode;
	
	private SharedPreferences mPrefs;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		initMembers();
		initViews();
		
		if (isPro()) {
			doCheck();
		}
	}
	
	@Override
	protected void onPause() {
	    // Saved here so the next onCreate restores the flag through initMembers.
	    mPrefs.edit().putBoolean(NERD_MODE, mNerdMode).commit();
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		// Stops location updates while paused; onResume registers them again through
		// updateLocation.
		removeLocListeners();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// updateLocation may call locationResolved synchronously. updateCurrentDate then resets
		// the date to now, and toggleDisplayMode shows the matching panel.
		updateLocation();
		updateCurrentDate(null);
		toggleDisplayMode();
	}
	
	@Override
	protected void share() {
	    // Sharing needs a market name to build the link, so a null name throws instead of sending
	    // a broken link.
	    if (getMarketName() == null) {
	        throw new UnsupportedOperationException("getMarketName has not been implmented!");
	    }
		Intent sendIntent = new Intent(Intent.ACTION_SEND); 
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.app_name));
		// Body is the try_ss text, a line break, then the market name with the package name
		// appended.
		String text = getText(R.string.try_ss).toString() + System.getProperty("line.separator") + getMarketName() + getPackageName();
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(sendIntent); 		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    switch (id) {
	        case UNLICENSED: {
	            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.unlicensed_title)
                    .setMessage(R.string.unlicensed_body)
                    .setPositiveButton(R.string.buy_app, mBuyAppListener)
                    .setNegativeButton(R.string.no_thank, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            // Declining the unlicensed dialog closes the activity.
                            finish();
                        }
                    }).create();
	            break;
	        }	        
	        case PRO_CONTENT: {
	            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.pro_content_title)
                    .setMessage(R.string.pro_content_body)
                    .setPositiveButton(R.string.buy_app, mBuyAppListener)
                    .setNegativeButton(R.string.no_thank, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                        }
                    }).create();
	            break;
	        }
	        default: {
	            dialog = super.onCreateDialog(id);
	            break;
	        }
	    }
	    return dialog;
	}
	
	private DialogInterface.OnClickListener mBuyAppListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int i) {
            // Open the market page of the premium package.
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketName() + getPackageName() + ".premium"));
            startActivity(marketIntent);
            finish();
        }
    };
	
    @Override
    protected void onDestroy() {
    	// mChecker is set only by doCheck, so it stays null when no license check ran.
    	if (mChecker != null) {
    		mChecker.onDestroy();
    	}
        super.onDestroy();
    }
    
    protected void doCheck() {
    	// The device id, package name and SALT together key the policy's stored license data to
    	// this app on this device.
    	String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);	    	
    	mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        // Construct the LicenseChecker with a policy.
        mChecker = new LicenseChecker(
            this,
            new ServerManagedPolicy(this, 
                new AESObfuscator(SALT, getPackageName(), deviceId)),
            BASE64_PUBLIC_KEY);
    	
    	mChecker.checkAccess(mLicenseCheckerCallback);
    }
    
    protected boolean isPro() {
    	// Returns false, so onCreate skips doCheck and findTime shows the PRO_CONTENT dialog
    	// instead of the calculator.
    	return false;
    }
    
    private void removeLocListeners() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mListener);
		}
	}

	private void setCurrentTimeAttributes() {
    	mCurrentTime.setText("(" + getText(mCalc.getCurrentTimeName()) + ")");
    	int background = mCalc.getCurrentTimeBackground();
    	// The black colour is set first for the astronomical twilight drawable; the next line then
    	// sets the drawable as background in every case.
    	if (background == R.drawable.astronomical_twilight) {
    	    mMainBackground.setBackgroundColor(getResources().getColor(R.color.black));
    	}
    	mMainBackground.setBackgroundResource(background);
    }

	private void toggleDisplayMode() {
		if (mLocationResolved) {
		    mResolveLocation.setVisibility(View.INVISIBLE);
			mCountDownInfo.setVisibility(View.VISIBLE);
			mNerdText.setVisibility(View.VISIBLE);
			setNerdButtonAttributes();
		} else {
			mResolveLocation.setVisibility(View.VISIBLE);
			mCountDownInfo.setVisibility(View.INVISIBLE);
			mNerdText.setVisibility(View.INVISIBLE);
		}
	}
	
	public void nerdMode(View v) {
		mNerdMode = !mNerdMode; 
		setNerdButtonAttributes();
	}
	
	public void findTime(View v) {
		if (isPro()) {
			startTimeCalculator();
		} else {
			showDialog(PRO_CONTENT);
		}
	}

	private void startTimeCalculator() {
		Intent timeCalc = new Intent(this, TimeCalculator.class);
		// mCalc is null before the first updateCurrentDate, and the background extra is left out
		// then.
		if (mCalc != null) {
			timeCalc.putExtra(BACKGROUND, mCalc.getCurrentTimeBackground());
		}
		timeCalc.putExtra(CURRENT_TIME, mCurrentDate.getTime());
		// When no address resolves, a fixed English address with set coordinates, locality and
		// admin area is sent, so TimeCalculator always receives one.
		if (getAddress() != null) {
			timeCalc.putExtra(ADDRESS, getAddress());
		} else {
			Address temp = new Address(Locale.ENGLISH);
			temp.setLatitude(39.95);
			temp.setLongitude(-75.166666667);
			temp.setLocality("Philadelphia");
			temp.setAdminArea("Pennsylvania");
			timeCalc.putExtra(ADDRESS, temp);
		}
		startActivity(timeCalc);
	}
	
	public void setNerdButtonAttributes() {
		if (mNerdMode) {
			mNerdModeButton.setText(R.string.nerd_off);
			mNerdText.setVisibility(View.VISIBLE);
		} else {
			mNerdModeButton.setText(R.string.nerd_on);
			mNerdText.setVisibility(View.INVISIBLE);
		}
	}
    
	/**
	 * A null argument means now. The Date is changed in place, so the instance given to the
	 * Calculator constructor is the one updated; later calls only ask the existing Calculator to
	 * recompute the current time.
	 */
	private void updateCurrentDate(Long currentDate) {
		if (currentDate == null) {
			currentDate = System.currentTimeMillis();
		}
		if (mCurrentDate == null) {
			mCurrentDate = new Date(currentDate);
		} else {
			mCurrentDate.setTime(currentDate);
		}
		if (mCalc == null) {
			mCalc = new Calculator(this, mCurrentDate, mLatitude, mLongitude);
		} else {
			mCalc.calculateCurrentTime();
		}
		setCurrentTimeAttributes();
		setDate();
	}

	/**
	 * countDown uses mCalc, and setLocation runs a geocoder lookup on this thread.
	 */
	private void calculate() {
		countDown();
		setLocation();
	}
	
	protected void locationResolved() {
		mLocationResolved = true;
		// A calculator made before this fix is dropped, so updateCurrentDate builds one for the
		// fix's coordinates and computes the day's events once.
		mCalc = null;
		updateCurrentDate(null);
		// countDown and setNerdModeInfo read the Calculator that updateCurrentDate just built, so
		// they must come after it.
		calculate();
		setNerdModeInfo();
		toggleDisplayMode();
	}
	
	private void initMembers() {
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mCurrentDate = new Date(System.currentTimeMillis());
		// Formats in the default locale, for example "Mon Jan 05".
		mDateFormat = new SimpleDateFormat("EEE MMM dd");
		// Private preferences file named after the package plus "_preferences".
		mPrefs = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
		mNerdMode = mPrefs.getBoolean(NERD_MODE, false);
		mGeocoder = new Geocoder(this);
	}
	
	private void initViews() {
		mCountDown = (TextView) findViewById(R.id.countDown);
		mDate = (TextView) findViewById(R.id.date);
		mLocation = (TextView) findViewById(R.id.location);
		mSunriseOrSunset = (TextView) findViewById(R.id.sunriseOrSunset);
		mLightLeftDef = (TextView) findViewById(R.id.lightLeftDef);
		mLightLeft = (TextView) findViewById(R.id.lightLeft);
		mCurrentTime = (TextView) findViewById(R.id.currentTime);
		mNerdModeButton = (Button) findViewById(R.id.nerdModeButton);
		mNerdText = (TextView) findViewById(R.id.nerdText);
		if (!mNerdMode) {
			mNerdText.setVisibility(View.INVISIBLE);
		}
		mResolveLocation = (LinearLayout) findViewById(R.id.resolveLocation);
		mCountDownInfo = (LinearLayout) findViewById(R.id.countDownInfo);
		mMainBackground = (RelativeLayout) findViewById(R.id.mainBackground);
		// The countdown panel stays hidden until toggleDisplayMode sees a resolved location.
		mCountDownInfo.setVisibility(View.INVISIBLE);
	}
	
	private void setNerdModeInfo() {
		mNerdText.setText(mCalc.generateNerdModeInfo());
	}
	
	protected void updateLocation() {
		mLocationResolved = false;
		// Both providers report to the same listener, at most every 20000 ms or after 1000 m of
		// movement; each report calls locationResolved again.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 20000, 1000, mListener);
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 20000, 1000, mListener);

		// A cached fix, GPS first and then network, fills in the display at once without waiting
		// for a new report.
		Location location = getLastKnownLocation();
		if (location != null) {
			mLatitude = location.getLatitude();
    		mLongitude = location.getLongitude();
			locationResolved();
		}
    }
	
	private Location getLastKnownLocation() {
		Location location =  mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}
	
	/**
	 * Example: sunrise 06:00, sunset 18:00, civil twilight ends 18:30. At 12:00, count is 6 h and
	 * mDiff is +1800 s, so light left shows 6 h 30 min. At 18:10, sunset is past, so count becomes
	 * 20 min and mDiff becomes -1800 s; light left shows 1200 s and the countdown shows -600 s.
	 * After 18:30 or before 06:00, the timer counts to the next sunrise.
	 */
	protected void countDown() {
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		Date civilTwilight = mCalc.getEveningCivilTwilight();
		mCountIsSunriseSunset = true;
		long count;
		if (civilTwilight.getTime() >= mCurrentDate.getTime() && mCurrentDate.getTime() >= mCalc.getSunrise().getTime()) {
			mSunriseOrSunset.setText(R.string.sunset_timer);
			mLightLeftDef.setText(R.string.light_left);
			count = mCalc.getSunset().getTime() - mCurrentDate.getTime();
			mDiff = mCalc.getEveningCivilTwilight().getTime() - mCalc.getSunset().getTime();
			if (count < 0) {
				mCountIsSunriseSunset = false;
				count = mCalc.getEveningCivilTwilight().getTime() - mCurrentDate.getTime();
				mDiff *= -1;
			}
		} else { // before sunrise
			mSunriseOrSunset.setText(R.string.sunrise_timer);
			mLightLeftDef.setText(R.string.light_at);
			long nextSunRise = mCalc.getNextSunRise().getTime();
			count = nextSunRise - mCurrentDate.getTime();
			// Morning civil twilight comes before sunrise, so this offset is negative and the
			// light_at display shows the earlier time.
			mDiff = mCalc.getNextMorningCivilTwilight().getTime() - nextSunRise;
		}
		mDiff /= 1000;
		// Ticks every second. onFinish calls countDown again, which picks the next event from the
		// date refreshed by the ticks.
		mCountDownTimer = new CountDownTimer(count, 1000) {

			public void onTick(long millisUntilFinished) {
				// Each tick moves the shared Date to now and refreshes the time-of-day label and
				// background.
				updateCurrentDate(System.currentTimeMillis());
				long totalSeconds = millisUntilFinished / 1000;
				if (mCountIsSunriseSunset) {
					mCountDown.setText(mCalc.convertSecondsToTime(totalSeconds));
					// twilight offset added to the count down
					mLightLeft.setText(mCalc.convertSecondsToTime(mDiff + totalSeconds));
				} else {
					// counting down to the end of civil twilight; the offset yields the sunset count down
					mCountDown.setText(mCalc.convertSecondsToTime(mDiff + totalSeconds));
					mLightLeft.setText(mCalc.convertSecondsToTime(totalSeconds));
				}
			}

			public void onFinish() {
				countDown();
			}
		}.start();
		
	}
	
	private void setDate() {
		mDate.setText(mDateFormat.format(mCurrentDate));
	}
	
	private void setLocation() {
		Address addr = getAddress();
		if (addr != null) {
			String locality = addr.getLocality();
			if (locality != null && locality.length() > 0) {
				mLocation.setText(locality);
			}
		}
	}
	
	private Address getAddress() {
		Address addr = null;
		try {
			List<Address> addrs = mGeocoder.getFromLocation(mLatitude, mLongitude, 1);
			// Only the first result is used. Any exception from the lookup is swallowed, so
			// callers get null and must check for it.
			if (addrs.size() > 0) {
				addr = addrs.get(0);
			}
		} catch (Exception e) {
		}
		return addr;
	}
    
	private LocationListener mListener = new LocationListener() {
		
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
		public void onProviderEnabled(String provider) {
			// Shows the enabled provider's name as a toast.
			Toast.makeText(SunriseSunset.this, provider, Toast.LENGTH_LONG).show();
		}
		
		public void onProviderDisabled(String provider) {
		}
		
		public void onLocationChanged(Location location) {
			// Every fix replaces the coordinates and recomputes the whole display.
			mLatitude = location.getLatitude();
    		mLongitude = location.getLongitude();
    		locationResolved();
		}
	};
	
	protected class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        public void allow() {
        	// allow unlimited use
        }

        public void dontAllow() {
            // No dialog is shown once the activity is finishing.
            if (!isFinishing()) {
                showDialog(UNLICENSED);
            }
        }
        
        public void applicationError(
                LicenseCheckerCallback.ApplicationErrorCode errorCode) {
        }
	}
}
