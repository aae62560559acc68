// Stands in for Google Maps' BitmapDescriptor (com.google.android.gms.maps.model), not served by any registry.
package com.google.android.gms.maps.model;

/** A marker icon; the marker list does not draw icons. */
public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
