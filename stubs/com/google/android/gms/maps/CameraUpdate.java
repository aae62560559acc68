// Stands in for Google Maps' CameraUpdate (com.google.android.gms.maps), not served by any registry.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move: a new centre and/or a new zoom (null / NaN when unchanged). */
public final class CameraUpdate {

	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
