// Stands in for Google Maps' Marker (com.google.android.gms.maps.model), not served by any registry.
package com.google.android.gms.maps.model;

/** A marker placed by GoogleMap.addMarker; equal only to itself. */
public final class Marker {

	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		// Keeps options, so later edits show, unlike Maps.
		this.options = options;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public LatLng getPosition() {
		return options.position;
	}
}
