/*
 * Shows the results of an event search in a pull-to-refresh list. onCreate copies the search
 * filters and the date from the launching intent into static fields, builds the action bar title
 * and list, then starts the first refresh after 500 ms. Each refresh runs GetEventi, which fetches
 * a JSON string off the UI thread through XMLParser.getEventi using those filters. Back on the UI
 * thread it rebuilds the shared eventi list in place and notifies the adapter. Tapping a row opens
 * the event's detail screen, and the action bar geo item sends only the events with coordinates to
 * a map screen.
 */
package it.lanlaria.occhismartphone;

import adapter.EventiAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import model.Evento;
import model.SezioneAgenda;
import model.Util;
import model.XMLParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventiActivity extends SherlockActivity{
	
	/**
	 * Static state is shared by the activity, its anonymous listeners and GetEventi, and it
	 * outlives any single instance.
	 */
	private static Context context;
	private static PullToRefreshListView list_view;

	/**
	 * Backing list of the adapter; it is only changed with clear/add, so the adapter always sees
	 * the same object.
	 */
	private static ArrayList<Evento> eventi = new ArrayList<Evento>();
	private static EventiAdapter adapter;

	/**
	 * Filters read by GetEventi.doInBackground and sent unchanged to the request.
	 */
	private static ArrayList<String> lista_sezioni = new ArrayList<String>();
	private static ArrayList<String> lista_sotto_sezioni = new ArrayList<String>();
	private static ArrayList<String> lista_localita = new ArrayList<String>();
	/**
	 * Section definitions used only to turn a CodSezione value into a display name.
	 */
	private static ArrayList<SezioneAgenda> sezioni = new ArrayList<SezioneAgenda>();

	private static String data = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eventi_layout);
		context = this;

		// The lists are static, so they are emptied first; otherwise entries from an earlier
		// launch would be added again.
		lista_localita.clear();
		lista_sezioni.clear();
		lista_sotto_sezioni.clear();
		sezioni.clear();

		Log.i("lista_dove", getIntent().getExtras().get("lista_dove").toString());
		Log.i("lista_cosa", getIntent().getExtras().get("lista_cosa").toString());
		Log.i("lista_sottosezioni", getIntent().getExtras().get("lista_sottocategoria").toString());
		
		// Extra keys do not match field names: "lista_dove" fills lista_localita, "lista_cosa"
		// fills lista_sezioni and "lista_sottocategoria" fills lista_sotto_sezioni.
		lista_localita.addAll((ArrayList<String>) getIntent().getExtras().get("lista_dove"));
		lista_sezioni.addAll((ArrayList<String>) getIntent().getExtras().get("lista_cosa"));
		lista_sotto_sezioni.addAll((ArrayList<String>) getIntent().getExtras().get("lista_sottocategoria"));
		sezioni.addAll((ArrayList<SezioneAgenda>) getIntent().getExtras().get("lista_sezioni"));
		Log.i("lista_dove size", String.valueOf(lista_localita.size()));
		Log.i("lista_cosa", String.valueOf(lista_sezioni.size()));
		
		// Date filter passed with the lists to the event request.
		data = getIntent().getExtras().getString("data");
		Log.i("data", "la data è: "+data);

		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);

		final TextView titolo = new TextView(this);
		final Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

		LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		titolo.setLayoutParams(paramsImage);
		titolo.setText("Risultati ricerca");
		titolo.setTypeface(font);
		titolo.setSingleLine();
		titolo.setEllipsize(TextUtils.TruncateAt.END);
		titolo.setTextSize(20f);
		titolo.setTextColor(Color.parseColor("#ffffff"));

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(titolo, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		
		list_view = (PullToRefreshListView)findViewById(R.id.lista);
		list_view.getRefreshableView().setSelector(context.getResources().getDrawable(R.drawable.selector_list_eventi));
		// Each pull (and the programmatic refresh below) starts a new GetEventi only when online.
		list_view.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if(Util.isOnline(context)){
					// On Honeycomb and later, plain execute() runs tasks one after another, so the
					// thread pool is chosen to let this task run in parallel.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						new GetEventi().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
					else
						new GetEventi().execute("");
				}
				else{
					Toast.makeText(context, "errore di rete", Toast.LENGTH_SHORT).show();
					// Without this call the refresh indicator would keep spinning, because no task
					// will end it.
					list_view.onRefreshComplete();
				}
			}
		});
		
		list_view.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, EventoDettaglioActivity.class);
				// The pull-to-refresh list puts its header at position 0, so row position 1 maps
				// to eventi index 0.
				intent.putExtra("evento", eventi.get(position-1));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		

		// The list is emptied before the adapter wraps it, so stale events from a previous
		// instance are not shown.
		eventi.clear();
		adapter = new EventiAdapter(context, eventi);
		list_view.setAdapter(adapter);
		
		// After 500 ms the list is put into refreshing state, which triggers the refresh listener
		// and therefore the first load.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				list_view.setRefreshing(true);
			}
		}, 500);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		// The single item added in onCreateOptionsMenu has the default id 0, so it lands here.
		case 0:
			ArrayList<Evento> eventiGeo = new ArrayList<Evento>();

			for (Evento event : eventi) {
				// An event counts as located only when both latitude and longitude are non-zero.
				if(event.getLat() != 0.0 && event.getLng() != 0.0){
					eventiGeo.add(event);
				}
			}

			Intent intent = new Intent(context, MappaListaActivity.class);
			intent.putExtra("lista", eventiGeo);
			startActivity(intent);		
			overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i("create menu", "menu");
		menu.add("").setIcon(R.drawable.navbar_icon_geo).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onBackPressed(){
		this.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	/**
	 * Linear scan over sezioni returning the name of the first section whose code equals
	 * codice_sez; sections with a null code are skipped, and "" is returned when nothing matches.
	 */
	private String getNomeSezioneBycod(String codice_sez){
		String nome = "";
		for (SezioneAgenda sez : sezioni) {
			if(sez.getCodice() != null){
				if(sez.getCodice().equals(codice_sez)){
					nome = sez.getNome();
					break;
				}
			}
		}	

		return nome;
	}

	/***************************************************
	 * 
	 * 
	 * classe interna per il refresh dei dati
	 * 
	 * 
	 **************************************************/
	private class GetEventi extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {

			// Runs on a background thread; the returned string (or null) goes to onPostExecute.
			XMLParser xml = new XMLParser();
			return xml.getEventi(Util.API_GET_EVENTI, 
					lista_sezioni, 
					lista_sotto_sezioni, 
					lista_localita, 
					data);
		}

		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			// When result is null, the list keeps its previous content and only the indicator is
			// stopped.
			if(result != null){
				try {
					// Old results are dropped before parsing, so the list holds only the new
					// response.
					eventi.clear();
					Log.i("result", result);
					JSONArray eventiJson = new JSONArray(result);

					for(int i=0; i<eventiJson.length(); i++){

						Evento evento = new Evento();
						JSONObject eventoJson = eventiJson.getJSONObject(i);

						if(eventoJson.has("DataAgenda")){
							evento.setData(eventoJson.getString("DataAgenda"));
						}
						if(eventoJson.has("Luogo")){
							evento.setLuogo(eventoJson.getString("Luogo"));
						}
						if(eventoJson.has("CodSezione")){
							// The code is translated into a section name through the sezioni
							// passed in the intent.
							evento.setNomeSezione(getNomeSezioneBycod(eventoJson.getString("CodSezione")));
						}
						if(eventoJson.has("TestoAgenda")){
							evento.setDescrizione(eventoJson.getString("TestoAgenda"));
						}
						if(eventoJson.has("SitoInternet")){
							evento.setWebLink(eventoJson.getString("SitoInternet"));
						}
						if(eventoJson.has("NomeLocalita")){
							evento.setComune(eventoJson.getString("NomeLocalita"));
						}
						if(eventoJson.has("Argomento")){
							evento.setArgomento(eventoJson.getString("Argomento"));
						}
						// The array is read as [latitude, longitude].
						if(eventoJson.has("CoordinateGPS")){
							JSONArray coordinate = eventoJson.getJSONArray("CoordinateGPS");

							evento.setLat(coordinate.getDouble(0));
							evento.setLng(coordinate.getDouble(1));
						}
						if(eventoJson.has("OrarioInizio")){
							evento.setOrari(eventoJson.getString("OrarioInizio"));
						}
						if(eventoJson.has("OrarioFine")){
							// An end time is added only when both start and end are non-empty,
							// e.g. "09:00" and "12:00" give "09:00-12:00"; otherwise the start
							// time is kept alone.
							if(!evento.getOrari().equals("") && !eventoJson.getString("OrarioFine").equals("")){
								evento.setOrari(evento.getOrari()+"-"+eventoJson.getString("OrarioFine"));
							}
						}

						eventi.add(evento);
					}

					adapter.notifyDataSetChanged();
					list_view.onRefreshComplete();

				} catch (JSONException e) {
					e.printStackTrace();
					adapter.notifyDataSetChanged();
					list_view.onRefreshComplete();
				}
			}

			else{
				adapter.notifyDataSetChanged();
				list_view.onRefreshComplete();
			}
			
			// Checked after every branch, so an empty response, a null result or a parse error on
			// the first element all show this message.
			if(eventi.size() == 0){
				Toast.makeText(context, "nessun evento trovato", Toast.LENGTH_SHORT).show();
			}

		}
	}

}
