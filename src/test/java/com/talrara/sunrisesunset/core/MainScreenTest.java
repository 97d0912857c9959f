/*
 * Drives the main screen of the launched app through several cases: a fix arriving after start, a
 * last known network fix, the nerd toggle kept across launches, the share and rate menu items, the
 * offer for the time calculator, the refused licence check and the provider toast. Each test
 * launches afresh. The geocoder shadow is given Oslo and Quito, and the location service shadow
 * feeds in fixes and provider changes.
 */
package com.talrara.sunrisesunset.core;

import static com.talrara.sunrisesunset.android.LaunchTest.fix;
import static com.talrara.sunrisesunset.android.LaunchTest.launch;
import static com.talrara.sunrisesunset.android.LaunchTest.click;
import static com.talrara.sunrisesunset.android.LaunchTest.place;
import static com.talrara.sunrisesunset.android.LaunchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.talrara.stubs.ShadowPlacesGeocoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private static final String MARKET = "market://details?id=com.talrara.sunrisesunset.android";

	private LocationManager mManager;

	@Before
	public void setUp() {
		// The shadow's resetter clears the places added here between tests, so each test sees only
		// these two.
		ShadowPlacesGeocoder.addPlace(place("Oslo", "Oslo", 59.91, 10.75));
		ShadowPlacesGeocoder.addPlace(place("Quito", "Pichincha", -0.18, -78.47));
		mManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Parses H:M:S into seconds; for example 12:34:56 gives 12*3600 + 34*60 + 56 = 45296. Text
	 * with fewer than three colon-separated parts throws.
	 */
	private static long seconds(String time) {
		String[] parts = time.split(":");
		return Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
	}

	@Test
	public void aFixAfterTheStartGivesTheCountdownForItsOwnPlaceTickingEachSecond() throws Exception {
		SunriseSunset activity = (SunriseSunset) launch();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.resolveLocation).getVisibility());

		shadowOf(mManager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 60, 10));
		// Idling delivers the simulated fix to the screen's listener. (60, 10) is nearer Oslo
		// (squared distance 0.0081 + 0.5625, about 0.57) than Quito.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.countDownInfo).getVisibility());
		assertEquals("Oslo", text(activity, R.id.location));
		// Whether sunrise or sunset comes next depends on the real clock, so either label is
		// accepted as long as the light line matches it.
		boolean sunset = text(activity, R.id.sunriseOrSunset).equals("Sunset in");
		assertTrue(sunset || text(activity, R.id.sunriseOrSunset).equals("Sunrise in"));
		assertEquals(sunset ? "Light left" : "First light in", text(activity, R.id.lightLeftDef));
		String nerd = text(activity, R.id.nerdText);
		assertTrue(nerd, nerd.contains("Latitude: 60.0") && nerd.contains("Longitude: 10.0"));
		assertTrue(nerd, nerd.contains("Sunrise: ") && nerd.contains("Solar noon: "));

		long countDown = seconds(text(activity, R.id.countDown));
		long lightLeft = seconds(text(activity, R.id.lightLeft));
		// Advancing the looper clock by one second is expected to run the screen's per-second
		// update exactly once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Each line that has not run out (clamped to zero) goes down by one second.
		assertEquals(Math.max(countDown - 1, 0), seconds(text(activity, R.id.countDown)));
		assertEquals(Math.max(lightLeft - 1, 0), seconds(text(activity, R.id.lightLeft)));
		// At least one line must still be counting down, or the tick above would prove nothing.
		assertTrue(countDown > 0 || lightLeft > 0);
	}

	@Test
	public void theLastKnownNetworkFixServesWithoutAGpsFix() throws Exception {
		// Only a network fix exists here; (-0.2, -78.5) is nearest the Quito entry.
		shadowOf(mManager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, -0.2, -78.5));

		SunriseSunset activity = (SunriseSunset) launch();

		assertEquals("Quito", text(activity, R.id.location));
		assertTrue(text(activity, R.id.nerdText).contains("Latitude: -0.2"));
	}

	@Test
	public void nerdModeShowsAndHidesTheTimesAndIsKeptForTheNextStart() throws Exception {
		shadowOf(mManager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 60, 10));
		SunriseSunset activity = (SunriseSunset) launch();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.nerdText).getVisibility());

		activity.findViewById(R.id.nerdModeButton).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.nerdText).getVisibility());
		assertEquals("Nerd off", text(activity, R.id.nerdModeButton));
		activity.findViewById(R.id.nerdModeButton).performClick();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.nerdText).getVisibility());
		assertEquals("Nerd on", text(activity, R.id.nerdModeButton));
		// The third click leaves nerd mode on, and onPause is expected to store that state for the
		// next launch to restore.
		activity.findViewById(R.id.nerdModeButton).performClick();
		activity.onPause();

		SunriseSunset next = (SunriseSunset) launch();
		assertEquals(View.VISIBLE, next.findViewById(R.id.nerdText).getVisibility());
		assertEquals("Nerd off", text(next, R.id.nerdModeButton));
	}

	@Test
	public void theMenuSharesAndRatesTheMarketPage() throws Exception {
		SunriseSunset activity = (SunriseSunset) launch();

		shadowOf(activity).clickMenuItem(R.id.share);
		// getNextStartedActivity takes the oldest started intent off the queue, so the rate intent
		// below is read on its own.
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("Sunrise Sunset", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(activity.getText(R.string.try_ss) + System.getProperty("line.separator") + MARKET,
				share.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(activity).clickMenuItem(R.id.rate);
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(MARKET, rate.getDataString());
	}

	@Test
	public void theFreeAppOffersTheTimeCalculatorForSale() throws Exception {
		SunriseSunset activity = (SunriseSunset) launch();

		activity.findViewById(R.id.timeFinder).performClick();
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Pro content", shadowOf(offer).getTitle().toString());
		click(offer, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(offer.isShowing());
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.timeFinder).performClick();
		// The second tap is answered through the dialog object from the first tap. Accepting the
		// offer opens the premium store page and finishes the screen.
		click(offer, DialogInterface.BUTTON_POSITIVE);
		assertEquals(MARKET + ".premium", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theLicenceServerRefusesAndTheUnlicensedDialogDecides() throws Exception {
		SunriseSunset declined = (SunriseSunset) launch();
		// The licence checker stub always calls dontAllow, so every check ends in the unlicensed
		// dialog. Each choice needs its own launch because both choices finish the activity.
		declined.doCheck();
		AlertDialog unlicensed = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Application not licensed", shadowOf(unlicensed).getTitle().toString());
		click(unlicensed, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(declined.isFinishing());
		assertNull(shadowOf(declined).getNextStartedActivity());

		SunriseSunset buyer = (SunriseSunset) launch();
		buyer.doCheck();
		click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(MARKET + ".premium", shadowOf(buyer).getNextStartedActivity().getDataString());
		assertTrue(buyer.isFinishing());
	}

	@Test
	public void anEnabledProviderIsNamedInAToast() throws Exception {
		launch();
		// The enable follows a disable and is expected to raise a toast naming the provider.
		shadowOf(mManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(mManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(LocationManager.GPS_PROVIDER, ShadowToast.getTextOfLatestToast());
	}
}
