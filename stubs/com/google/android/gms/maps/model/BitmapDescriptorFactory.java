// Stands in for Google Maps' BitmapDescriptorFactory (com.google.android.gms.maps.model), not served by any registry.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor();
	}
}
