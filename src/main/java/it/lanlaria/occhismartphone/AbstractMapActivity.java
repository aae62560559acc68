/*
 * Base of the map screens. SingleItemMapActivity checks readyToGo before setContentView and shows
 * no map when it returns false.
 */
package it.lanlaria.occhismartphone;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.maps.MapsInitializer;

/**
 * Base of the map screens: readyToGo tells whether the maps can be shown on this device.
 */
public abstract class AbstractMapActivity extends SherlockFragmentActivity {

	/**
	 * True when the maps library answers that it is ready (code 0).
	 */
	protected boolean readyToGo() {
		return MapsInitializer.initialize(getApplicationContext()) == 0;
	}

}
