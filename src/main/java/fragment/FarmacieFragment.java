/*
 * Lists pharmacies near the device. onCreateView copies the network provider's last known position
 * into the static lat and lng. A pull on the list, or the refresh set half a second after
 * creation, runs GetFarmacie, which queries the server with that position, rebuilds the static
 * lista from the JSON array and refreshes the adapter. lista is static so MainActivity's map item
 * can pass it on. list and adapter are static too; each onCreateView replaces them, so the task
 * updates the latest view.
 */
package fragment;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import adapter.FarmacieAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import it.lanlaria.occhismartphone.FarmaciaDettaglioActivity;
import it.lanlaria.occhismartphone.R;

import java.util.ArrayList;

import model.Farmacia;
import model.Util;
import model.XMLParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pharmacies near the user's last known position, nearest first; MainActivity's map item
 * shows this same list.
 */
public class FarmacieFragment extends Fragment {

	public static ArrayList<Farmacia> lista = new ArrayList<Farmacia>();
	private static PullToRefreshListView list;
	private static FarmacieAdapter adapter;
	// Posizione di default, come in ListaInserzioniActivity
	private static double lat = 45.766521, lng = 11.737543;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.preferiti_layout, container, false);
		list = (PullToRefreshListView) view.findViewById(R.id.lista);
		adapter = new FarmacieAdapter(getActivity(), lista);
		list.setAdapter(adapter);

		// A null position leaves lat and lng as they were: the default, or the last position
		// found, since they are static.
		Location location = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null) {
			lat = location.getLatitude();
			lng = location.getLongitude();
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the pull-to-refresh header
				Intent intent = new Intent(getActivity(), FarmaciaDettaglioActivity.class);
				intent.putExtra("farmacia", lista.get(position - 1));
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (Util.isOnline(getActivity())) {
					new GetFarmacie().execute();
				} else {
					list.onRefreshComplete();
					Toast.makeText(getActivity(), "errore di rete", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// After 500 ms the list is set refreshing; GetFarmacie or the offline branch ends that
		// state with onRefreshComplete.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				list.setRefreshing(true);
			}
		}, 500);
		return view;
	}

	private class GetFarmacie extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Runs off the main thread with the lat and lng of that moment; onPostExecute keeps
			// the old list when the result is null.
			return new XMLParser().getFarmacieByPosizione(Util.API_GET_FARMACIE_BY_POSIZIONE, lat, lng);
		}

		@Override
		protected void onPostExecute(String result) {
			// The refresh state ends first, so a null result or a parse error also stops the
			// spinner.
			list.onRefreshComplete();
			if (result == null)
				return;
			try {
				// The old entries are dropped before parsing; optString, optDouble and optBoolean
				// give "", 0 and false for a missing key.
				lista.clear();
				JSONArray js = new JSONArray(result);
				for (int i = 0; i < js.length(); i++) {
					JSONObject jo = js.getJSONObject(i);
					Farmacia farmacia = new Farmacia();
					farmacia.setDistanza(jo.optDouble("Distanza", 0));
					farmacia.setRagioneSociale(jo.optString("RagioneSociale"));
					farmacia.setDescrizione(jo.optString("DescAttivita"));
					farmacia.setIndirizzo(jo.optString("Indirizzo") + " " + jo.optString("NomeLocalita"));
					farmacia.setTelefono(jo.optString("Telefono"));
					farmacia.setEmail(jo.optString("Email"));
					farmacia.setOrari(jo.optString("Orari"));
					farmacia.setLogo(jo.optString("Logo"));
					farmacia.setImmagini(jo.optString("Photos"));
					farmacia.setTop(jo.optBoolean("Top"));
					farmacia.setOmeopatia(jo.optBoolean("Omeopatia"));
					farmacia.setVeterinaria(jo.optBoolean("Veterinaria"));
					farmacia.setFitoterapia(jo.optBoolean("Fitoterapia"));
					// CoordinateGPS is read strictly as [lat, lng]; if it or one of its numbers is
					// missing, the JSONException ends the loop and lista keeps only the pharmacies
					// parsed before it.
					JSONArray coordinate = jo.getJSONArray("CoordinateGPS");
					farmacia.setLat(coordinate.getDouble(0));
					farmacia.setLng(coordinate.getDouble(1));
					lista.add(farmacia);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Also reached after an exception, so the list shows whatever lista holds at that
			// point.
			adapter.notifyDataSetChanged();
		}
	}

}
