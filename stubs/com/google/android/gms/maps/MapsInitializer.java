// Stands in for Google Maps' MapsInitializer (com.google.android.gms.maps), not served by any registry.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

	private MapsInitializer() {
	}

	/** Always ready: answers 0 (success). */
	public static int initialize(Context context) {
		return 0;
	}
}
