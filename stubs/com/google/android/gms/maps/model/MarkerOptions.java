// Stands in for Google Maps' MarkerOptions (com.google.android.gms.maps.model), not served by any registry.
package com.google.android.gms.maps.model;

/** What a new marker shows; each setter returns this. */
public final class MarkerOptions {

	LatLng position;
	String title;
	String snippet;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	/** The list of markers shows no icon. */
	public MarkerOptions icon(BitmapDescriptor icon) {
		// Discards icon, which Google Maps would use for the pin.
		return this;
	}
}
