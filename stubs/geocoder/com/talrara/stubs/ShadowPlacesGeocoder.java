/*
 * Stand-in for the geocoding service: a Robolectric shadow of Geocoder, on the test class path
 * only (registered in robolectric.properties). Robolectric does not answer
 * getFromLocationName(String, int) on SDK 35, so both geocoder calls are answered here from the
 * places that a run gives with addPlace.
 */
package com.talrara.stubs;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

@Implements(Geocoder.class)
public class ShadowPlacesGeocoder {

	private static final List<Address> sPlaces = new ArrayList<Address>();

	public static void addPlace(Address place) {
		sPlaces.add(place);
	}

	@Resetter
	public static void reset() {
		sPlaces.clear();
	}

	/**
	 * The places whose locality is the given name, ignoring case.
	 */
	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		for (Address place : sPlaces) {
			// Only an exact locality match counts here, whereas Geocoder asks a geocoding service
			// about any name.
			if (found.size() < maxResults && place.getLocality() != null && place.getLocality().equalsIgnoreCase(locationName.trim())) {
				found.add(place);
			}
		}
		return found;
	}

	/**
	 * The nearest place, or none when no place is given.
	 */
	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		Address nearest = null;
		double best = Double.MAX_VALUE;
		for (Address place : sPlaces) {
			// Nearness is the squared difference in degrees, and latitude goes unchecked, unlike
			// Geocoder, which throws for a latitude outside -90 to 90.
			double distance = Math.pow(place.getLatitude() - latitude, 2) + Math.pow(place.getLongitude() - longitude, 2);
			if (distance < best) {
				best = distance;
				nearest = place;
			}
		}
		if (nearest != null && maxResults > 0) {
			found.add(nearest);
		}
		return found;
	}
}
