/*
 * Starts the time calculator screen directly with the extras the main screen sends. It checks the
 * shown place, date, times and background, changes the date through the date picker and the place
 * through the name dialog, and checks that both survive saved state and recreation.
 */
package com.talrara.sunrisesunset.core;

import static com.talrara.sunrisesunset.android.LaunchTest.click;
import static com.talrara.sunrisesunset.android.LaunchTest.place;
import static com.talrara.sunrisesunset.android.LaunchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.widget.EditText;

import com.talrara.stubs.ShadowPlacesGeocoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class TimeCalculatorTest {

	private long mJune;
	private ActivityController<TimeCalculator> mController;

	@Before
	public void setUp() {
		ShadowPlacesGeocoder.addPlace(place("Quito", "Pichincha", -0.18, -78.47));
		// Set at 10:30:15 in the default zone, so the date tests can check that only the day moves
		// while the time of day stays.
		mJune = new GregorianCalendar(2026, Calendar.JUNE, 21, 10, 30, 15).getTimeInMillis();
	}

	/**
	 * Starts the screen with the extras that SunriseSunset.startTimeCalculator puts in its intent.
	 */
	private TimeCalculator start(Address address) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeCalculator.class);
		intent.putExtra(SunriseSunset.CURRENT_TIME, mJune);
		intent.putExtra(SunriseSunset.ADDRESS, address);
		intent.putExtra(SunriseSunset.BACKGROUND, R.drawable.golden_hour);
		// The controller is kept so that later steps can save state for, or recreate, the same
		// activity.
		mController = Robolectric.buildActivity(TimeCalculator.class, intent).setup();
		return mController.get();
	}

	/**
	 * Returns the location button's text, which names the place the screen holds after the dialog
	 * is accepted or cancelled.
	 */
	private String findPlace(TimeCalculator activity, String name, int button) {
		activity.findViewById(R.id.changeLocButton).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.specificLoc)).setText(name);
		click(dialog, button);
		return text(activity, R.id.changeLocButton);
	}

	@Test
	public void showsThePlaceTheDateAndTheirTimesAndGoesBack() {
		TimeCalculator activity = start(place("Oslo", "", 59.91, 10.75));

		// A blank admin area is expected to show as a question mark after the locality.
		assertEquals("Oslo, ?", text(activity, R.id.changeLocButton));
		assertEquals("Sun Jun 21, 2026", text(activity, R.id.changeDateButton));
		String nerd = text(activity, R.id.nerdText);
		assertTrue(nerd, nerd.contains("Latitude: 59.91") && nerd.contains("Sunset: "));
		assertEquals(R.drawable.golden_hour, shadowOf(activity.findViewById(R.id.mainBackground).getBackground()).getCreatedFromResId());

		activity.findViewById(R.id.goBack).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theChosenDayKeepsTheTimeOfDayAndTheTimesFollow() {
		TimeCalculator activity = start(place("Oslo", "Oslo", 59.91, 10.75));
		String juneTimes = text(activity, R.id.nerdText);

		activity.findViewById(R.id.changeDateButton).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2026, Calendar.DECEMBER, 21);
		click(picker, DialogInterface.BUTTON_POSITIVE);

		assertEquals("Mon Dec 21, 2026", text(activity, R.id.changeDateButton));
		// December 21 at Oslo gives different times from June 21, so equal text would mean the
		// times did not follow the date.
		assertNotEquals(juneTimes, text(activity, R.id.nerdText));
		Bundle saved = new Bundle();
		mController.saveInstanceState(saved);
		// The saved time is 21 December at the same 10:30:15, so the picker replaced only the
		// date.
		assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 21, 10, 30, 15).getTimeInMillis(), saved.getLong(SunriseSunset.CURRENT_TIME));
	}

	@Test
	public void aNamedPlaceIsLookedUpAndKeptThroughRecreation() {
		TimeCalculator activity = start(place("Oslo", "Oslo", 59.91, 10.75));

		// Atlantis is not in the geocoder shadow, so a toast appears and Oslo stays. Cancelling
		// with a known name also leaves Oslo.
		assertEquals("Oslo, Oslo", findPlace(activity, "Atlantis", DialogInterface.BUTTON_POSITIVE));
		assertEquals("That place could not be found.", ShadowToast.getTextOfLatestToast());
		assertEquals("Oslo, Oslo", findPlace(activity, "Quito", DialogInterface.BUTTON_NEGATIVE));
		assertEquals("Quito, Pichincha", findPlace(activity, "Quito", DialogInterface.BUTTON_POSITIVE));
		assertTrue(text(activity, R.id.nerdText).contains("Latitude: -0.18"));

		// Recreation goes through saved state, and both the chosen place and the untouched June
		// date are expected back.
		TimeCalculator recreated = mController.recreate().get();
		assertEquals("Quito, Pichincha", text(recreated, R.id.changeLocButton));
		assertEquals("Sun Jun 21, 2026", text(recreated, R.id.changeDateButton));
	}
}
