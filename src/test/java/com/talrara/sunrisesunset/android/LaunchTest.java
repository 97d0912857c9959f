/*
 * Starts the app through the launcher activity that the manifest names and checks which panel it
 * opens on, both with and without a last known fix. Its static helpers are shared by the other
 * screen tests. launch builds the activity, fix and place make the inputs for the location service
 * and the geocoder shadow, and text and click read a view and press a dialog button.
 */
package com.talrara.sunrisesunset.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talrara.sunrisesunset.core.calc.Calculator;
import com.talrara.stubs.ShadowPlacesGeocoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Starts the app the way its host does: the launcher activity that the manifest names. Run alone
 * with mvn test -Dtest=LaunchTest.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * The launch intent comes from the package manager, so changing the manifest's launcher
	 * changes what every test starts. setup drives the activity through create, start and resume
	 * until it is visible, and only then is it returned.
	 */
	public static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	public static Location fix(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Idles the main looper after the click, so the button's listener and the dialog's dismissal
	 * have run by the time the caller checks.
	 */
	public static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Built for ShadowPlacesGeocoder.addPlace, which matches by locality or picks the nearest
	 * coordinates; the screens show the admin area after the comma.
	 */
	public static Address place(String locality, String adminArea, double latitude, double longitude) {
		Address place = new Address(Locale.ENGLISH);
		place.setLocality(locality);
		place.setAdminArea(adminArea);
		place.setLatitude(latitude);
		place.setLongitude(longitude);
		return place;
	}

	@Test
	public void startsOnTheResolvingPanelWithoutAFix() throws Exception {
		Activity activity = launch();

		assertEquals(SunriseSunsetAndroid.class, activity.getClass());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.resolveLocation).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.countDownInfo).getVisibility());
		assertEquals(new SimpleDateFormat("EEE MMM dd").format(new Date()), text(activity, R.id.date));
		// Without a fix, the screen is expected to show the period name and background that
		// Calculator gives for now at latitude 0, longitude 0.
		Calculator calc = new Calculator(activity, new Date(), 0, 0);
		assertEquals("(" + activity.getText(calc.getCurrentTimeName()) + ")", text(activity, R.id.currentTime));
		assertEquals(calc.getCurrentTimeBackground(), shadowOf(activity.findViewById(R.id.mainBackground).getBackground()).getCreatedFromResId());
	}

	@Test
	public void startsOnTheCountdownWithALastKnownFix() throws Exception {
		// A GPS fix simulated before launch serves as the last known location. (59.9, 10.7) lies
		// nearest the Oslo entry, so that name is expected.
		ShadowPlacesGeocoder.addPlace(place("Oslo", "Oslo", 59.91, 10.75));
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 59.9, 10.7));

		Activity activity = launch();

		assertEquals(View.INVISIBLE, activity.findViewById(R.id.resolveLocation).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.countDownInfo).getVisibility());
		assertEquals("Oslo", text(activity, R.id.location));
	}
}
