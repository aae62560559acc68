/*
 * Single-place map: onCreate takes everything from the Intent extras and sets the title. Only when
 * readyToGo is true does it inflate the map layout, add one marker and centre on it.
 */
package it.lanlaria.occhismartphone;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows one place of a detail screen: the extras icon_marker (drawable name), nome, indirizzo,
 * lat and lon give the marker.
 */
public class SingleItemMapActivity extends AbstractMapActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// The title is set even when the map cannot be shown, leaving an empty screen beneath it.
		getSupportActionBar().setTitle(extras.getString("nome"));

		if (readyToGo()) {
			setContentView(R.layout.map);
			GoogleMap map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mappa)).getMap();
			LatLng posizione = new LatLng(extras.getDouble("lat"), extras.getDouble("lon"));
			// icon_marker is looked up by name among the app's drawables at run time.
			map.addMarker(new MarkerOptions().position(posizione).title(extras.getString("nome"))
					.snippet(extras.getString("indirizzo"))
					.icon(BitmapDescriptorFactory.fromResource(getResources().getIdentifier(extras.getString("icon_marker"), "drawable", getPackageName()))));
			// Zoom 15 centres the camera directly on the marker, with no animation.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(posizione, 15));
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

}
