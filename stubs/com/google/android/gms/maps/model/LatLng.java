// Stands in for Google Maps' LatLng (com.google.android.gms.maps.model), not served by any registry.
package com.google.android.gms.maps.model;

/** A position in degrees. */
public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// Not clamped or wrapped, unlike Maps.
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
