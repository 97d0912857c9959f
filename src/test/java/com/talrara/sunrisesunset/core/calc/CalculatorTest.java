/*
 * Checks Calculator against hand-worked sunrise, sunset and solar noon. It also checks the order
 * of the eleven daily events, the next-morning lookups, which period is current as the base time
 * moves, and the formatting of seconds as clock time.
 */
package com.talrara.sunrisesunset.core.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrara.sunrisesunset.core.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The expected times are worked by hand from the formulas in Calculator's comments: on its solar
 * clock mean noon is 12:00; on 21 Dec 2026 the declination is -23.45 degrees and the equation of
 * time terms add -2.05 minutes, so solar noon is at 11:57:57, and at 40 N the hour angle for
 * -0.83 degrees is 69.92 degrees.
 */
public class CalculatorTest {

	private TimeZone mZone;

	/**
	 * The expected clock times are UTC and at builds its Dates in the default zone, so the zone is
	 * set first. It is restored afterwards so other tests keep theirs.
	 */
	@Before
	public void setUp() {
		mZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(mZone);
	}

	private static Date at(int day, int hour, int minute, int second) {
		return new GregorianCalendar(2026, Calendar.DECEMBER, day, hour, minute, second).getTime();
	}

	private static void assertInOrder(Calculator calc) {
		Date[] events = { calc.getMorningAstronomicalTwilight(), calc.getMorningNauticalTwilight(),
				calc.getMorningCivilTwilight(), calc.getSunrise(), calc.getMorningGoldenHour(), calc.getSolarNoon(),
				calc.getEveningGoldenHour(), calc.getSunset(), calc.getEveningCivilTwilight(),
				calc.getEveningNauticalTwilight(), calc.getEveningAstronomicalTwilight() };
		// Compares neighbours with not-before, so equal times pass, as when events merge where the
		// sun stays up.
		for (int i = 1; i < events.length; i++) {
			assertTrue("event " + i, !events[i].before(events[i - 1]));
		}
	}

	private static void assertNear(Date expected, Date actual) {
		// Allows one minute either way, room for the rounding in the hand-worked values.
		assertTrue(expected + " but was " + actual, Math.abs(expected.getTime() - actual.getTime()) <= 60000);
	}

	@Test
	public void theElevenEventsComeInOrderWithSunriseAndSunsetWhereTheFormulasPutThem() {
		// Passes a null Context; these checks read only Dates, resource ids and formatted text.
		Calculator calc = new Calculator(null, at(21, 12, 0, 0), 40, 10);

		assertInOrder(calc);
		assertNear(at(21, 11, 57, 57), calc.getSolarNoon());
		// 69.92 degrees at 4 minutes a degree is 279.68 minutes, or 4:39:41. Sunrise is 11:57:57
		// less that, sunset is 11:57:57 plus it, and the day lasts 9:19:22.
		assertNear(at(21, 7, 18, 16), calc.getSunrise());
		assertNear(at(21, 16, 37, 38), calc.getSunset());
		assertTrue(calc.getLengthOfDay(), calc.getLengthOfDay().startsWith("09:19:2"));
	}

	@Test
	public void whereTheSunNeverSetsTheEventsKeepTheirOrderAndTheDayLastsTwentyFourHours() {
		Calculator calc = new Calculator(null, new GregorianCalendar(2026, Calendar.JUNE, 21, 12, 0).getTime(), 70, 10);

		assertInOrder(calc);
		// The longs widen to doubles, so the last argument is a tolerance of one second on the
		// 86400.
		assertEquals(24 * 3600, (calc.getSunset().getTime() - calc.getSunrise().getTime()) / 1000, 1);
	}

	@Test
	public void theNextMorningEventsAreTodaysBeforeSunriseAndTomorrowsAfter() {
		Calculator before = new Calculator(null, at(21, 3, 0, 0), 40, 10);
		// Before today's sunrise, the next one is exactly today's. After it, tomorrow's comes
		// about a day later, within a minute, since late-December sunrise drifts about 29 seconds
		// a day (7:18:16 to 7:18:45).
		assertEquals(before.getSunrise(), before.getNextSunRise());
		assertEquals(before.getMorningCivilTwilight(), before.getNextMorningCivilTwilight());

		Calculator after = new Calculator(null, at(21, 13, 0, 0), 40, 10);
		long day = 24 * 3600 * 1000L;
		assertNear(new Date(after.getSunrise().getTime() + day), after.getNextSunRise());
		assertNear(new Date(after.getMorningCivilTwilight().getTime() + day), after.getNextMorningCivilTwilight());
	}

	@Test
	public void theCurrentPeriodIsTheOneThatEndsNextAndALaterDayIsRecomputed() {
		Date base = at(21, 12, 30, 0);
		Calculator calc = new Calculator(null, base, 40, 10);
		assertEquals(R.string.afternoon, calc.getCurrentTimeName());
		assertEquals(R.drawable.day, calc.getCurrentTimeBackground());

		// The test moves the Date it passed to the constructor and expects calculateCurrentTime to
		// see the move. One second before sunrise is civil twilight, and 23:30 is night.
		base.setTime(calc.getSunrise().getTime() - 1000);
		calc.calculateCurrentTime();
		assertEquals(R.string.civil_twilight, calc.getCurrentTimeName());
		assertEquals(R.drawable.civil_twilight, calc.getCurrentTimeBackground());

		base.setTime(at(21, 23, 30, 0).getTime());
		calc.calculateCurrentTime();
		assertEquals(R.string.night, calc.getCurrentTimeName());
		assertEquals(R.drawable.night, calc.getCurrentTimeBackground());

		base.setTime(at(22, 12, 30, 0).getTime());
		calc.calculateCurrentTime();
		// The next day is worked out afresh, with sunrise moving to 7:18:45; crossing into a new
		// year works the same way.
		assertNear(at(22, 7, 18, 45), calc.getSunrise());
		assertEquals(R.string.afternoon, calc.getCurrentTimeName());

		base.setTime(new GregorianCalendar(2027, Calendar.JANUARY, 1, 12, 30).getTimeInMillis());
		calc.calculateCurrentTime();
		assertEquals(R.string.afternoon, calc.getCurrentTimeName());
	}

	@Test
	public void secondsBecomeHoursMinutesAndSecondsAndNegativesClampToZero() {
		Calculator calc = new Calculator(null, at(21, 12, 0, 0), 0, 0);
		assertEquals("12:34:56", calc.convertSecondsToTime(45296));
		assertEquals("00:00:00", calc.convertSecondsToTime(-5));
		// At the equator the -0.83 degree horizon makes the hour angle about 90.9 degrees. The day
		// then lasts about 727.2 minutes, or 12:07:14.
		assertEquals("12:07:1", calc.getLengthOfDay().substring(0, 7));
	}
}
