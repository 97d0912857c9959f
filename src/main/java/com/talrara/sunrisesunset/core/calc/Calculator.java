/*
 * Computes the local times of eleven solar events for one base date and latitude/longitude, from
 * morning astronomical twilight to evening astronomical twilight. It does this through a chain of
 * Julian-date steps: day number, cycle, solar noon, mean anomaly, equation of center, ecliptic
 * longitude, then transit and declination, then the hour angle for a target elevation, and finally
 * conversion to a local Date. The constructor fills mTimes through calcMemberValues and then sets
 * mCurrentTime to the index of the next event still ahead, which picks the label and background.
 * The getters, the next-event helpers and generateNerdModeInfo all read the stored array, and the
 * latitude and longitude setters recompute it.
 */
package com.talrara.sunrisesunset.core.calc;

import android.content.Context;
import android.text.Html;

import com.talrara.sunrisesunset.core.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class Calculator
{
	/**
	 * Sign applied to the hour angle: negative puts the event before transit, positive after it.
	 */
	public static final int SUNRISE = -1;
	public static final int SUNSET = 1;
	/**
	 * Solar elevations in degrees, passed to calcHourAngle as the target elevation; negative
	 * values are below the horizon.
	 */
	public static final double HORIZON = -0.83;
	public static final double GOLDEN_HOUR = 10;
	
	public static final double MIDDAY = 85;
	
	public static final double ASTRONOMICAL_TWILIGHT = -18;
	public static final double NAUTICAL_TWILIGHT = -12;
	public static final double CIVIL_TWILIGHT = -6;
	
	/**
	 * Indexes into mTimes, in chronological order through the day, which calculateCurrentTime's
	 * scan relies on.
	 */
	public static final int MORNING_ASTRONOMICAL_TWILIGHT = 0;
	public static final int MORNING_NAUTICAL_TWILIGHT = 1;
	public static final int MORNING_CIVIL_TWILIGHT = 2;
	public static final int MORNING_SUNRISE = 3;
	public static final int MORNING_GOLDEN_HOUR = 4;
	
	public static final int SOLAR_NOON = 5;
	
	public static final int EVENING_GOLDEN_HOUR = 6;
	public static final int EVENING_SUNSET = 7;
	public static final int EVENING_CIVIL_TWILIGHT = 8;
	public static final int EVENING_NAUTICAL_TWILIGHT = 9;
	public static final int EVENING_ASTRONOMICAL_TWILIGHT = 10;

	private static final int DEFINED_TIMES = 11;
	
	/**
	 * Indexed by mCurrentTime, the first event not yet reached. Slot 0 (before morning
	 * astronomical twilight) is night, and slot 5 (before solar noon) is morning.
	 */
	private int[] mTimeNames = {
			R.string.night, 
			R.string.astronomical_twilight, 
			R.string.nautical_twilight, 
			R.string.civil_twilight, 
			R.string.golden_hour, 
			R.string.morning, 
			R.string.afternoon, 
			R.string.golden_hour, 
			R.string.civil_twilight, 
			R.string.nautical_twilight, 
			R.string.astronomical_twilight};
	
	private int[] mTimeBackgrounds = {
			R.drawable.night, 
			R.drawable.astronomical_twilight, 
			R.drawable.nautical_twilight, 
			R.drawable.civil_twilight, 
			R.drawable.golden_hour, 
			R.drawable.day, 
			R.drawable.day, 
			R.drawable.golden_hour, 
			R.drawable.civil_twilight, 
			R.drawable.nautical_twilight, 
			R.drawable.astronomical_twilight};
	
	private DecimalFormat mTimeFormat;
	private SimpleDateFormat mNerdTimeFormat;
	private Context mContext;
	private Date mBaseDate;
	private double mLatitude;
	private double mLongitude;
	private Date[] mTimes;
	/**
	 * Index of the first event in mTimes later than mBaseDate, or 0 when every event has passed.
	 */
	private int mCurrentTime;
	
	public double calcJulianDay(Date d)
	{
		/*
			a = (14-month)/12
			y = year+4800-a
			m = month+12a-3

			Julian Day Number = day + (153m+2)/5 + 365y + y/4 - y/100 + y/400 - 32045
		*/

		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(d);

		int month = cal.get(GregorianCalendar.MONTH) + 1;
		
		int a = (14 - month) / 12;
		int y = cal.get(GregorianCalendar.YEAR) + 4800 - a;
		int m = month + (12 * a) - 3;

		// All terms are int, so each division truncates before the result becomes a double. For
		// example, for 1 January 2000: a=1, y=6799, m=10, (1532)/5=306, and the total is 2451545.
		double jdn = cal.get(GregorianCalendar.DAY_OF_MONTH) + ((153 * m) + 2) / 5 + (365 * y) + (y/4) - (y/100) + (y/400) - 32045;
		return jdn;
	}

	public double calcBegJulianDay(Date d)
	{
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(d);
		// Clears the hour, minute and second fields but keeps the date. The milliseconds left over
		// are not read by calcJulianDate.
		cal.set(GregorianCalendar.HOUR, 0);
		cal.set(GregorianCalendar.MINUTE, 0);
		cal.set(GregorianCalendar.SECOND, 0);
		
		return calcJulianDate(cal);
	}
	
	public double calcJulianDate(GregorianCalendar cal)
	{
		double jdn = calcJulianDay(cal.getTime());
		// The 12 is subtracted because Julian dates begin at noon. It reads the 12-hour HOUR
		// field. For example, HOUR 0 with MINUTE 30 gives jdn - 0.5 + 0.0208.
		double jd = jdn + (cal.get(GregorianCalendar.HOUR) - 12) / 24. + cal.get(GregorianCalendar.MINUTE) / 1440. +  cal.get(GregorianCalendar.SECOND) / 86400.;
		
		return jd;
	}

	public double calcJulianCycle(Date d)
	{
		/*
			n_star = julian.day - 2451545.0009 - (longitude / 360)
			n = n_star + 0.5
		 */

		double n_star = calcBegJulianDay(d) - 2451545.0009 - (mLongitude / 360);
   		// n is not rounded, so it keeps the fractional part left from calcBegJulianDay and the
   		// longitude term.
   		return 0.5 + n_star;
	}


	public double calcSolarNoon(Date d)
	{
		/*
		    J = 2451545.0009 + (longitude/360) + n
		 */
		return 2451545.0009 + (mLongitude / 360) + calcJulianCycle(d);
	}
	  

	public double calcSolarMeanAnomaly(Date d)
	{
	    /*
	      M = 357.5291 + 0.98560028 * (J - 2451545)
	     */
		return (357.5291 + 0.98560028 * (calcSolarNoon(d) - 2451545)) % 360;
	}
	  

	public double calcEquationOfCenter(Date d)
	{
		/*
			C = 1.9148 * sine(M) + 0.02 * sine(2*M) + 0.0003 * sine(3*M)
		 */
		double m = calcSolarMeanAnomaly(d);
		return (1.9148 * Math.sin(Math.toRadians(m))) + (0.02 * Math.sin(2 * Math.toRadians(m))) + (0.0003 * Math.sin(3 * Math.toRadians(m)));
	}

	public double calcEclipticLongitude(Date d)
	{
		/*
			Ecliptic longitude lambda (in degrees):

			    Perihelion = 102.9372
			    lambda = M + C + 180 + 102.9372
		 */
		
		double m = calcSolarMeanAnomaly(d);
		double c = calcEquationOfCenter(d);
		
		// The result is in degrees; later callers convert it with Math.toRadians.
		return (102.9372 + m + c + 180) % 360;
	}

	public double calcSolarTransit(Date d)
	{
		/*
		    J_transit = J + (0.0053 * sine(M)) - (0.0069 * sine(2*lambda))
		*/


		double j_star = calcSolarNoon(d);
		double m = calcSolarMeanAnomaly(d);
		double lambda = calcEclipticLongitude(d);
		return j_star + (0.0053 * Math.sin(Math.toRadians(m))) - (0.0069 * Math.sin(2 * Math.toRadians(lambda)));
	}


	public double calcDeclinationOfSun(Date d)
	{
		// Returns radians, not degrees. 23.45 is the axial tilt in degrees. calcHourAngle uses the
		// result directly, and generateNerdModeInfo converts it to degrees.
		return Math.asin(Math.sin(Math.toRadians(calcEclipticLongitude(d))) * Math.sin(Math.toRadians(23.45)));
	}

	/**
	 * Returns a value in [0, π] radians. The caller applies the sign that separates the morning
	 * from the evening event.
	 */
	public double calcHourAngle(Date d, double solarElevationAngle)
	{
		/*
		   Hour angle returned in radians
		*/
		double declination = calcDeclinationOfSun(d);
	    // When the sun never reaches the requested elevation that day, the acos argument leaves
	    // [-1,1]. It is clamped, so the event falls at solar midnight when the sun stays above that
	    // elevation and at solar noon when it stays below, and the events keep their order.
	    return Math.acos(Math.max(-1, Math.min(1,
	                (Math.sin(Math.toRadians(solarElevationAngle)) - (Math.sin(Math.toRadians(mLatitude)) * Math.sin(declination)))/(Math.cos(Math.toRadians(mLatitude))*Math.cos(declination)))));
	}


	public double calcJulianDateForHourAngle(Date d, double w)
	{
		/*
			J = 2451545.0009 + ((w + longitude)/360) + n + (0.0053 * sine(M)) - (0.0069 * sine(2*lambda))
		 */
		
		double n = calcJulianCycle(d);
		double M = calcSolarMeanAnomaly(d);
		double lambda = calcEclipticLongitude(d);
		
		// w arrives in radians and is turned into a fraction of a day through degrees/360. For
		// example, w = -π/2 puts the event 0.25 day before the transit-style base, and +π/2 puts
		// it 0.25 day after.
		return 2451545.0009 + ((Math.toDegrees(w) + mLongitude)/360) + n + (0.0053 * Math.sin(Math.toRadians(M))) - (0.0069 * Math.sin(2 * Math.toRadians(lambda)));
	}

	public Date getNextSunRise()
	{
		Date date;
		// When the base date is before today's sunrise, the stored value is used; otherwise the
		// same computation is repeated for the base date plus one calendar day.
		if(mBaseDate.getTime() < mTimes[MORNING_SUNRISE].getTime()) //Base date is still before sun rise
			date = mTimes[MORNING_SUNRISE];
		else //Base date has passed sun rise
		{
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(mBaseDate);
			cal.add(GregorianCalendar.DAY_OF_MONTH, 1);
			
			date = addJulianTimeToDate(cal.getTime(), getJulianTimeForSolarAngle(cal.getTime(), HORIZON, SUNRISE));
		}
		
		return date; 
		
	}

	public Date getNextMorningCivilTwilight()
	{
		Date date;
		// The choice is made against today's sunrise, not against civil twilight, so a base date
		// between the two still gets today's stored civil twilight.
		if(mBaseDate.getTime() < mTimes[MORNING_SUNRISE].getTime()) //Base date is still before sun rise
			date = mTimes[MORNING_CIVIL_TWILIGHT];
		else //Base date has passed sun rise
		{
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(mBaseDate);
			cal.add(GregorianCalendar.DAY_OF_MONTH, 1);
			
			date = addJulianTimeToDate(cal.getTime(), getJulianTimeForSolarAngle(cal.getTime(), CIVIL_TWILIGHT, SUNRISE));
		}
		
		return date; 
	}
	
	public Date addJulianTimeToDate(Date baseDate, double julianDate)
	{
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(baseDate);
		// The offset is measured from the same start-of-day Julian date that calcJulianCycle used.
		// That keeps the difference as a fraction of the base date's day.
		double begDay = calcBegJulianDay(cal.getTime());
		
		int daylight = 0;
		// When the base date falls in daylight time, one hour is added to the hour that is set.
		if(cal.getTimeZone().inDaylightTime(baseDate))
			daylight = 1;
		
		double dif = julianDate - begDay;
		
		// The cast truncates toward zero. For example, dif 0.75 gives 64800 s, which is 18:00:00.
		// A negative dif gives negative parts, which the lenient calendar rolls back into the
		// previous day.
		int totalSeconds = (int) (dif * 86400);
		int hours = (totalSeconds / 3600);
		cal.set(GregorianCalendar.HOUR_OF_DAY, hours + daylight);
		
		int minutes = (totalSeconds - (hours*3600)) / 60;
		cal.set(GregorianCalendar.MINUTE, minutes);
		
		int seconds = totalSeconds - (hours*3600) - (minutes * 60);
		cal.set(GregorianCalendar.SECOND, seconds);
		
		return cal.getTime();
	}
	
	public double getJulianTimeForSolarAngle(Date baseDate, double solarAngle, int sunriseSunset)
	{
		// SUNRISE (-1) or SUNSET (+1) flips the non-negative hour angle to before or after
		// transit.
		double w = calcHourAngle(baseDate, solarAngle) * sunriseSunset;
	    return calcJulianDateForHourAngle(baseDate, w);
	}

	public Calculator(Context context, Date baseDate, double latitude, double longitude)
	{
		mContext = context;
		mBaseDate = baseDate;
		mTimes = new Date[DEFINED_TIMES];
		mLatitude = latitude;
		mLongitude = longitude;
		mTimeFormat = new DecimalFormat("00");
		mNerdTimeFormat = new SimpleDateFormat("hh:mm aa");
		// The fields above must be set first, because calcMemberValues reads the latitude,
		// longitude and base date. calculateCurrentTime then needs mTimes already filled.
		calcMemberValues();
		calculateCurrentTime();
	}
	
	public double getLatitude()
	{
		return mLatitude;
	}

	public void setLatitude(double latitude)
	{
		mLatitude = latitude;
		// Recomputes mTimes but not mCurrentTime, so the current label and background keep the old
		// index until calculateCurrentTime is called.
		calcMemberValues();
	}

	public double getLongitude()
	{
		return mLongitude;
	}

	public void setLongitude(double longitude)
	{
		mLongitude = longitude;
		calcMemberValues();
	}

	public Date getMorningAstronomicalTwilight()
	{
		return mTimes[MORNING_ASTRONOMICAL_TWILIGHT];
	}

	/**
	 * Overwrites a single slot directly; neither mCurrentTime nor the other events are recomputed.
	 */
	public void setMorningAstronomicalTwilight(Date morningAstronomicalTwilight)
	{
		mTimes[MORNING_ASTRONOMICAL_TWILIGHT] = morningAstronomicalTwilight;
	}

	public Date getMorningNauticalTwilight()
	{
		return mTimes[MORNING_NAUTICAL_TWILIGHT];
	}

	public void setMorningNauticalTwilight(Date morningNauticalTwilight)
	{
		mTimes[MORNING_NAUTICAL_TWILIGHT] = morningNauticalTwilight;
	}

	public Date getMorningCivilTwilight()
	{
		return mTimes[MORNING_CIVIL_TWILIGHT];
	}

	public void setMorningCivilTwilight(Date morningCivilTwilight)
	{
		mTimes[MORNING_CIVIL_TWILIGHT] = morningCivilTwilight;
	}

	public Date getSunrise()
	{
		return mTimes[MORNING_SUNRISE];
	}

	public void setSunrise(Date sunrise)
	{
		mTimes[MORNING_SUNRISE] = sunrise;
	}

	public Date getMorningGoldenHour()
	{
		return mTimes[MORNING_GOLDEN_HOUR];
	}

	public void setMorningGoldenHour(Date morningGoldenHour)
	{
		mTimes[MORNING_GOLDEN_HOUR] = morningGoldenHour;
	}

	public Date getSolarNoon()
	{
		return mTimes[SOLAR_NOON];
	}

	public void setSolarNoon(Date solarNoon)
	{
		mTimes[SOLAR_NOON] = solarNoon;
	}

	public Date getEveningGoldenHour()
	{
		return mTimes[EVENING_GOLDEN_HOUR];
	}

	public void setEveningGoldenHour(Date eveningGoldenHour)
	{
		mTimes[EVENING_GOLDEN_HOUR] = eveningGoldenHour;
	}

	public Date getSunset()
	{
		return mTimes[EVENING_SUNSET];
	}

	public void setSunset(Date sunset)
	{
		mTimes[EVENING_SUNSET] = sunset;
	}

	public Date getEveningCivilTwilight()
	{
		return mTimes[EVENING_CIVIL_TWILIGHT];
	}

	public void setEveningCivilTwilight(Date eveningCivilTwilight)
	{
		mTimes[EVENING_CIVIL_TWILIGHT] = eveningCivilTwilight;
	}

	public Date getEveningNauticalTwilight()
	{
		return mTimes[EVENING_NAUTICAL_TWILIGHT];
	}

	public void setEveningNauticalTwilight(Date eveningNauticalTwilight)
	{
		mTimes[EVENING_NAUTICAL_TWILIGHT] = eveningNauticalTwilight;
	}

	public Date getEveningAstronomicalTwilight()
	{
		return mTimes[EVENING_ASTRONOMICAL_TWILIGHT];
	}

	public void setEveningAstronomicalTwilight(Date eveningAstronomicalTwilight)
	{
		mTimes[EVENING_ASTRONOMICAL_TWILIGHT] = eveningAstronomicalTwilight;
	}

	public void calcMemberValues()
	{
		// Every morning event uses the same date and longitude and differs only in target
		// elevation. The later the event, the higher the elevation, which keeps the slots in
		// ascending order.
		mTimes[MORNING_ASTRONOMICAL_TWILIGHT] = addJulianTimeToDate(mBaseDate, getJulianTimeForSolarAngle(mBaseDate, ASTRONOMICAL_TWILIGHT, SUNRISE));
		mTimes[MORNING_NAUTICAL_TWILIGHT] = addJulianTimeToDate(mBaseDate, getJulianTimeForSolarAngle(mBaseDate, NAUTICAL_TWILIGHT, SUNRISE));
		mTimes[MORNING_CIVIL_TWILIGHT] = addJulianTimeToDate(mBaseDate, getJulianTimeForSolarAngle(mBaseDate, CIVIL_TWILIGHT, SUNRISE));
		mTimes[MORNING_SUNRISE] = addJulianTimeToDate(mBaseDate, getJulianTimeForSolarAngle(mBaseDate, HORIZON, SUNRISE));
		mTimes[MORNING_GOLDEN_HOUR] = addJulianTimeToDate(mBaseDate, getJulianTimeForSolarAngle(mBaseDate, GOLDEN_HOUR, SUNRISE));
		
		// Solar noon uses the transit directly instead of an hour angle.
		mTimes[SOLAR_NOON] = addJulianTimeToDate(mBaseDate, calcSolarTransit(mBaseDate));
		
		mTimes[EVENING_GOLDEN_HOUR] = addJulianTimeToDate(mBaseDate, getJulianTimeForSolarAngle(mBaseDate, GOLDEN_HOUR, SUNSET));
		mTimes[EVENING_SUNSET] = addJulianTimeToDate(mBaseDate, getJulianTimeForSolarAngle(mBaseDate, HORIZON, SUNSET));
		mTimes[EVENING_CIVIL_TWILIGHT] = addJulianTimeToDate(mBaseDate, getJulianTimeForSolarAngle(mBaseDate, CIVIL_TWILIGHT, SUNSET));
		mTimes[EVENING_NAUTICAL_TWILIGHT] = addJulianTimeToDate(mBaseDate, getJulianTimeForSolarAngle(mBaseDate, NAUTICAL_TWILIGHT, SUNSET));
		mTimes[EVENING_ASTRONOMICAL_TWILIGHT] = addJulianTimeToDate(mBaseDate, getJulianTimeForSolarAngle(mBaseDate, ASTRONOMICAL_TWILIGHT, SUNSET));
	}
	
	public String convertSecondsToTime(long seconds)
	{
		if(seconds < 0)
			seconds = 0;
		
		long hours = seconds/3600;
		long minutes = (seconds - (hours * 3600)) / 60;
		long secs = seconds - (hours * 3600) - (minutes * 60);
		
		// Hours are not wrapped at 24, and "00" pads each part to at least two digits. For
		// example, 3725 s becomes 01:02:05.
		return mTimeFormat.format(hours) + ":" + mTimeFormat.format(minutes) + ":" + mTimeFormat.format(secs);
	}
	
	public String getLengthOfDay()
	{
		// The span runs from stored sunrise to stored sunset, with the milliseconds cut to whole
		// seconds by integer division.
		return convertSecondsToTime((getSunset().getTime() - getSunrise().getTime()) / 1000);
	}
	
	public int getCurrentTimeName()
	{
		return mTimeNames[mCurrentTime];
	}
	
	public int getCurrentTimeBackground()
	{
		return mTimeBackgrounds[mCurrentTime];
	}
	
	public void calculateCurrentTime()
	{
		GregorianCalendar cal = new GregorianCalendar();
		
		// The day of month of solar noon, which always falls on the day the events were computed
		// for, is compared with the base date's; any other day is recomputed.
		cal.setTime(mTimes[SOLAR_NOON]);
		
		int date = cal.get(GregorianCalendar.DAY_OF_MONTH);
		cal.setTime(mBaseDate);
		
		if(date != cal.get(GregorianCalendar.DAY_OF_MONTH))
			calcMemberValues();
		
		mCurrentTime = 0;
		
		// Takes the first event later than the base date. If none is later, the index stays 0, so
		// after evening astronomical twilight the label is night again.
		for(int i = 0; i < DEFINED_TIMES; i++)
			if(mBaseDate.getTime() < mTimes[i].getTime())
			{
				mCurrentTime = i;
				break;
			}
	}
	
	public Date getBaseDate()
	{
		return mBaseDate;
	}
	
	public CharSequence generateNerdModeInfo()
	{
		StringBuffer ns = new StringBuffer();
		
		// Builds an HTML string with sunrise and sunset in bold, then the coordinates, day length
		// and the morning and evening events. Html.fromHtml turns it into styled text for a
		// TextView.
		ns.append("<b>").append(mContext.getText(R.string.sunrise)).append(": ").append(mNerdTimeFormat.format(getSunrise())).append("<br />");
		ns.append(mContext.getText(R.string.sunset)).append(": ").append(mNerdTimeFormat.format(getSunset())).append("</b>").append("<br /><br />");
		
		ns.append(mContext.getText(R.string.latitude)).append(": ").append(mLatitude).append("<br />");
		ns.append(mContext.getText(R.string.longitude)).append(": ").append(mLongitude).append("<br /><br />");
		ns.append(mContext.getText(R.string.length_of_day)).append(": ").append(getLengthOfDay()).append("<br /><br />");
		
		ns.append(mContext.getText(R.string.morning)).append("<br />");
		ns.append(mContext.getText(R.string.astronomical_twilight)).append(": ").append(mNerdTimeFormat.format(getMorningAstronomicalTwilight())).append("<br />");
		ns.append(mContext.getText(R.string.nautical_twilight)).append(": ").append(mNerdTimeFormat.format(getMorningNauticalTwilight())).append("<br />");
		ns.append(mContext.getText(R.string.civil_twilight)).append(": ").append(mNerdTimeFormat.format(getMorningCivilTwilight())).append("<br />");
		ns.append(mContext.getText(R.string.golden_hour)).append(": ").append(mNerdTimeFormat.format(getMorningGoldenHour())).append("<br /><br />");

		ns.append(mContext.getText(R.string.solar_noon)).append(": ").append(mNerdTimeFormat.format(getSolarNoon())).append("<br /><br />");

		ns.append(mContext.getText(R.string.evening)).append("<br />");
		ns.append(mContext.getText(R.string.golden_hour)).append(": ").append(mNerdTimeFormat.format(getEveningGoldenHour())).append("<br />");
		ns.append(mContext.getText(R.string.civil_twilight)).append(": ").append(mNerdTimeFormat.format(getEveningCivilTwilight())).append("<br />");
		ns.append(mContext.getText(R.string.nautical_twilight)).append(": ").append(mNerdTimeFormat.format(getEveningNauticalTwilight())).append("<br />");
		ns.append(mContext.getText(R.string.astronomical_twilight)).append(": ").append(mNerdTimeFormat.format(getEveningAstronomicalTwilight())).append("<br /><br />");
		
		// The declination comes in radians and is shown in degrees, unformatted.
		ns.append(mContext.getText(R.string.declination)).append(": ").append(Math.toDegrees(calcDeclinationOfSun(mBaseDate))).append("<br />");
		
		return Html.fromHtml(ns.toString());
	}
}
