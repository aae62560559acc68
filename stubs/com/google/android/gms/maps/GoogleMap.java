// Stands in for Google Maps' GoogleMap (com.google.android.gms.maps), not served by any registry:
// it keeps the markers, map type, camera and listener, and lists the markers as rows.
package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Each marker is a row of SupportMapFragment's list; tapping the row is the info window click. */
public final class GoogleMap {

	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private int mapType = MAP_TYPE_NORMAL;
	private LatLng target;
	private float zoom = 2;
	private OnInfoWindowClickListener listener;
	private LinearLayout list;

	GoogleMap() {
	}

	/** Shows the markers in this list, now and when added. */
	void attach(LinearLayout list) {
		this.list = list;
		for (Marker marker : markers)
			addRow(marker);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		if (list != null)
			addRow(marker);
		return marker;
	}

	private void addRow(final Marker marker) {
		// Markers become text rows of a list, where Google Maps draws pins on a map.
		TextView row = new TextView(list.getContext());
		String snippet = marker.getSnippet();
		row.setText(snippet == null || snippet.length() == 0 ? marker.getTitle() : marker.getTitle() + "\n" + snippet);
		row.setPadding(24, 24, 24, 24);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onInfoWindowClick(marker);
			}
		});
		list.addView(row);
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null)
			target = update.target;
		if (!Float.isNaN(update.zoom))
			zoom = update.zoom;
	}

	public void animateCamera(CameraUpdate update) {
		// Moves at once, while Google Maps animates the camera over time.
		moveCamera(update);
	}

	public void setMapType(int type) {
		mapType = type;
	}

	/** There is no location layer. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	/** No location layer, so no position. */
	public Location getMyLocation() {
		// Google Maps instead returns the device position once the location layer is enabled.
		return null;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		this.listener = listener;
	}
}
