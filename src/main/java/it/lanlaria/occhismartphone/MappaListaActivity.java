/*
 * Shows a map with one marker for each item of the serializable list passed in the intent extra
 * "lista". The class of the list's first element picks the marker icon, the action bar title and
 * the type string kept in the static field tipo. Each marker is stored in the static map dict
 * together with its item. Tapping a marker's info window looks the item up in dict and opens the
 * detail activity that matches tipo. The camera is centred on the map's own location if it has
 * one; otherwise it uses the last known device position, or the default coordinates when there is
 * none, and then zooms to level 14.
 */
package it.lanlaria.occhismartphone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import model.Evento;
import model.Farmacia;
import model.Inserzione;
import model.Offerta;

public class MappaListaActivity extends AbstractMapActivity implements ActionBar.OnNavigationListener,
		GoogleMap.OnInfoWindowClickListener, View.OnClickListener {

	private GoogleMap map = null;
	private SupportMapFragment mapFrag;
	/**
	 * Indexed by the navigation item position in onNavigationItemSelected: 0 normal, 1 hybrid, 2
	 * satellite, 3 terrain. A position outside 0..3 throws ArrayIndexOutOfBoundsException.
	 */
	private static final int[] MAP_TYPES = new int[] { GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_HYBRID,
			GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN };
	private static Context context;
	private Button back_button;
	private static String tipo;

	/**
	 * Static, so it outlives an activity instance; onCreate clears it before adding markers. Keys
	 * are the Marker objects returned by addMarker, and values are the list items, which
	 * onInfoWindowClick casts back according to tipo.
	 */
	private static HashMap<Marker, Object> dict = new HashMap<Marker, Object>();
	/**
	 * Fallback centre when no provider is enabled or the last known location is null. Being
	 * static, a position read by an earlier instance stays as the fallback for the next one.
	 */
	private static double lat = 45.766663, lng = 11.737543;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Log.i("map activity", "start");
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);

		/** Recupera la posizione dell utente */
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// The network provider is checked first, and GPS is read only when the network provider is
		// disabled. So if the network provider is enabled but has no last location, lat/lng stay
		// unchanged even if GPS has a fix.
		if (isNetworkEnabled) {
			Log.i("Network", "Network");
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				lat = location.getLatitude();
				lng = location.getLongitude();
			}
		} else if (isGPSEnabled) {
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				lat = location.getLatitude();
				lng = location.getLongitude();
			}
		}
		Log.i("posizion map", lat + " " + lng);

		// Creazione titolo
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		TextView testo = new TextView(this);
		testo.setTextColor(Color.parseColor("#ffffff"));
		testo.setTypeface(font);
		testo.setTextSize(20f);
		testo.setSingleLine();
		testo.setEllipsize(TextUtils.TruncateAt.END);
		// Weight 1.0f lets the title take the spare width, and the single-line end ellipsis
		// shortens long titles.
		LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		paramsText.gravity = Gravity.CENTER_VERTICAL;
		testo.setLayoutParams(paramsText);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(testo, new ActionBar.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		// Runs before the BitmapDescriptorFactory calls below, which need the Maps library to be
		// initialized.
		MapsInitializer.initialize(getApplicationContext());

		// The layout, map, markers and info-window listener are set up only when readyToGo()
		// returns true; otherwise map keeps its initial null.
		if (readyToGo()) {
			setContentView(R.layout.map);

			mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mappa);
			map = mapFrag.getMap();
			map.setMyLocationEnabled(true);
			Bundle bundle = getIntent().getExtras();
			// Needed because dict is static and would otherwise still hold markers from a previous
			// instance.
			dict.clear();

			/** Piazzo i marker sulla mappa in base al tipo di elementi */
			ArrayList<Object> list = (ArrayList<Object>) bundle.getSerializable("lista");
			if (list.size() > 0) {
				if (list.get(0) instanceof Farmacia) {
					tipo = "farmacia";
					testo.setText("Mappa farmacie di turno");
					// Pharmacies are added without the zero-coordinate check that the other three
					// types apply.
					for (Farmacia far : (ArrayList<Farmacia>) bundle.get("lista")) {
						Marker m = addMarker(map, far.getLat(), far.getLng(), far.getRagioneSociale(), "",
								BitmapDescriptorFactory.fromResource(getResources().getIdentifier("marker_farmacia", "drawable", getPackageName())));
						dict.put(m, far);
					}
				} else if (list.get(0) instanceof Evento) {
					tipo = "evento";
					testo.setText("Mappa eventi");
					for (Evento eve : (ArrayList<Evento>) bundle.get("lista")) {
						Log.i("eventi", eve.getArgomento());
						// An item is skipped when either coordinate is exactly 0; for example, lat
						// 45.7 with lng 0 gets no marker and no dict entry.
						if (eve.getLat() == 0 || eve.getLng() == 0)
							continue;
						Marker m = addMarker(map, eve.getLat(), eve.getLng(), eve.getArgomento(), "",
								BitmapDescriptorFactory.fromResource(getResources().getIdentifier("marker_agenda", "drawable", getPackageName())));
						dict.put(m, eve);
					}
				} else if (list.get(0) instanceof Inserzione) {
					tipo = "inserzione";
					testo.setText("Mappa");
					for (Inserzione ins : (ArrayList<Inserzione>) bundle.get("lista")) {
						Log.i("eventi", ins.getRagioneSociale());
						if (ins.getLat() == 0 || ins.getLng() == 0)
							continue;
						Marker m = addMarker(map, ins.getLat(), ins.getLng(), ins.getRagioneSociale(), "",
								BitmapDescriptorFactory.fromResource(getResources().getIdentifier("marker_inserzionista", "drawable", getPackageName())));
						dict.put(m, ins);
					}
				} else if (list.get(0) instanceof Offerta) {
					tipo = "offerta";
					testo.setText("Mappa");
					for (Offerta off : (ArrayList<Offerta>) bundle.get("lista")) {
						Log.i("eventi", off.getRagioneSociale());
						if (off.getLat() == 0 || off.getLng() == 0)
							continue;
						Marker m = addMarker(map, off.getLat(), off.getLng(), off.getRagioneSociale(), "",
								BitmapDescriptorFactory.fromResource(getResources().getIdentifier("marker_offerta", "drawable", getPackageName())));
						dict.put(m, off);
					}
				}
			} else testo.setText("Mappa");

			CameraUpdate center;

			// Right after setMyLocationEnabled the map may not have a fix yet, in which case the
			// lat/lng chosen above are used.
			if (map.getMyLocation() != null)
				center = CameraUpdateFactory.newLatLng(new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude()));
			else center = CameraUpdateFactory.newLatLng(new LatLng(lat, lng));

			map.moveCamera(center);

			// The position is set instantly with moveCamera, then only the zoom is animated to
			// level 14.
			CameraUpdate zoom = CameraUpdateFactory.zoomTo(14);

			map.animateCamera(zoom);
			map.setOnInfoWindowClickListener(this);
		}
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		map.setMapType(MAP_TYPES[itemPosition]);
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// tipo selects the detail activity, the cast for dict.get(marker) and the extra key, which
		// has the same name as tipo.
		if (tipo.equals("farmacia")) {
			Farmacia far = (Farmacia) dict.get(marker);
			Intent intent = new Intent(context, FarmaciaDettaglioActivity.class);
			intent.putExtra("farmacia", far);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else if (tipo.equals("evento")) {
			Evento eve = (Evento) dict.get(marker);
			Intent intent = new Intent(context, EventoDettaglioActivity.class);
			intent.putExtra("evento", eve);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else if (tipo.equals("inserzione")) {
			Inserzione ins = (Inserzione) dict.get(marker);
			Intent intent = new Intent(context, InserzioneDettaglioActivity.class);
			intent.putExtra("inserzione", ins);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else if (tipo.equals("offerta")) {
			Offerta off = (Offerta) dict.get(marker);
			Intent intent = new Intent(context, OffertaDettaglioActivity.class);
			intent.putExtra("offerta", off);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	/**
	 * Title and snippet are string resource ids resolved with getString, and the marker keeps the
	 * default icon.
	 */
	private Marker addMarker(GoogleMap map, double lat, double lon, int title, int snippet) {
		return map.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).title(getString(title)).snippet(getString(snippet)));
	}

	/**
	 * Used for every marker in onCreate, always with an empty snippet, so the info window shows
	 * only the title.
	 */
	private Marker addMarker(GoogleMap map, double lat, double lon, String title, String snippet, BitmapDescriptor icon) {
		return map.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).title(title).snippet(snippet).icon(icon));
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// The slide-to-bottom transition replaces the default exit animation of the finished
		// activity.
		overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
	}
}
