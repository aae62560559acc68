package it.lanlaria.occhismartphone;

import adapter.InserzioniAdapter;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import database.DataBase;

import java.util.ArrayList;
import java.util.Collections;

import model.Categoria;
import model.Inserzione;
import model.Util;
import model.XMLParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaInserzioniActivity extends SherlockFragmentActivity {
	
	private PullToRefreshListView list;
	private static ArrayList<Inserzione> lista = new ArrayList<Inserzione>();
	private InserzioniAdapter adapter;
	private Context context;
	private static Categoria categoria;
	private static DataBase db;
	private static SQLiteDatabase sqlite;
	private static double lat = 45.766521;
	private static double lng = 11.737543;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.inserzioni_categoria_layout);
		
		list = (PullToRefreshListView) this.findViewById(R.id.lista);
		
		LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		boolean isGPSEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = mlocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
		if(isNetworkEnabled){
			Log.i("Network","Network");
			Location location = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null){
				lat = location.getLatitude();
				lng = location.getLongitude();
			}
		}
		else if (isGPSEnabled){
			Location location = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null){
				lat = location.getLatitude();
				lng = location.getLongitude();
			}
		}
		
		Log.i("coordinate inserzioni",lat+" "+lng);
		lista = new ArrayList<Inserzione>();
		
		context = this;
		
		db = new DataBase(getApplicationContext());
		sqlite = db.getWritableDatabase();
		
		this.getSupportActionBar().setIcon(android.R.color.transparent);
		this.getSupportActionBar().setTitle("");
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		this.getSupportActionBar().setHomeButtonEnabled(false);
		
		final TextView titolo = new TextView(this);
    	Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
    	LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      	titolo.setLayoutParams(paramsImage);
      	titolo.setTypeface(font);
      	titolo.setSingleLine();
      	titolo.setEllipsize(TextUtils.TruncateAt.END);
      	titolo.setTextSize(20);
      	titolo.setTextColor(Color.parseColor("#ffffff"));
      	
    	this.getSupportActionBar().setDisplayShowCustomEnabled(true);
    	this.getSupportActionBar().setCustomView(titolo, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		
		adapter = new InserzioniAdapter(context, lista, false, db, sqlite, null, 0);
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the pull-to-refresh header
				Intent intent = new Intent(context,InserzioneDettaglioActivity.class);
				intent.putExtra("inserzione", lista.get(position-1));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		
		if(getIntent().getExtras().containsKey("categoria")){
			
			categoria = (Categoria)getIntent().getExtras().get("categoria");
			titolo.setText(categoria.getLabel());
			
			list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
	            @Override
	            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
	            	
	            	if(Util.isOnline(context)){
	            		
	            		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	            			new GetInserzioni().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	            		}
	            		else{
	            			new GetInserzioni().execute("");
	            		}
	             }else{
	            	 list.onRefreshComplete();
	            	 Toast.makeText(context, "errore di rete", Toast.LENGTH_SHORT).show();
	            }
	           }
	        });
		}
		else if(getIntent().getExtras().containsKey("cerca")){
			
			final String cerca = getIntent().getExtras().getString("cerca");
			titolo.setText("Cerca: "+cerca);
			
			list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
	            @Override
	            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
	            	
	            	if(Util.isOnline(context)){
	            		
	            		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	            			new GetInserzioniByString().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cerca);
	            		}
	            		else{
	            			new GetInserzioniByString().execute(cerca);
	            		}
	             }else{
	            	 list.onRefreshComplete();
	            	 Toast.makeText(context, "errore di rete", Toast.LENGTH_SHORT).show();
	            }
	           }
	        });
		}
		
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                list.setRefreshing(true);
            }
		}, 500);
			
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		Log.i("create menu","menu");
    	menu
	        .add("")
	        .setIcon(R.drawable.navbar_icon_geo)
	        .setShowAsAction(
	                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	

    	return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    
	    if (item.getItemId() == 0) {
	    	
	    	ArrayList<Inserzione> inserzioniConCoordinate = new ArrayList<Inserzione>();
	        for (Inserzione ins : lista) {
	    		if((ins.getLat() != 0) && (ins.getLng()!=0)){
	    			inserzioniConCoordinate.add(ins);
	    		}
	    	}
	        
	        Intent intent = new Intent(context,MappaListaActivity.class);
			intent.putExtra("lista", inserzioniConCoordinate);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
	    }
	   
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	private class GetInserzioni extends AsyncTask<String,Void,String>{

		@Override
		protected String doInBackground(String... params) {
			
			XMLParser xml = new XMLParser();
			String result = xml.getInserzioniByCat(Util.API_GET_INSERZIONI_BY_COD, categoria.getId(), lat, lng);
			return result;
		}
		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(result==null || result.equals("")){
				list.onRefreshComplete();
				return;
			}
			
			
			try {
				lista.clear();
				Log.i("result",result);
				JSONArray js = new JSONArray(result);
				
				for(int i=0; i<js.length(); i++){
					Inserzione ins = new Inserzione();
					JSONObject jsonInserzione = js.getJSONObject(i);
					
					if(jsonInserzione.has("dis")){
						ins.setDistanza(Double.toString(jsonInserzione.getDouble("dis")*6371));
					}
					
					if(jsonInserzione.has("obj")){
						
						JSONObject jo = jsonInserzione.getJSONObject("obj");
						
						if(jo.has("CodLocalita")){
							ins.setIdLocalita(jo.getString("CodLocalita")); 
						}
					if(jo.has("CodCategoria")){
							ins.setIdCategoria(jo.getString("CodCategoria"));
						}
					if(jo.has("CodInserzionista")){
							ins.setIdInserzionista(jo.getString("CodInserzionista"));
						}		
					if(jo.has("RagioneSociale")){
						ins.setRagioneSociale(jo.getString("RagioneSociale"));
					}			
					if(jo.has("Indirizzo")){
						ins.setIndirizzo(jo.getString("Indirizzo"));
					}			
					if(jo.has("CAP")){
						ins.setIndirizzo(ins.getIndirizzo()+"\n"+jo.getString("CAP"));
					}
					if(jo.has("NomeLocalita")){
						ins.setIndirizzo(ins.getIndirizzo()+" "+jo.getString("NomeLocalita"));
					}
					if(jo.has("VI")){
						ins.setIndirizzo(ins.getIndirizzo()+" ("+jo.getString("VI")+")");
					}
					if(jo.has("Telefono")){
						ins.setTelefono(jo.getString("Telefono"));
					}
					if(ins.getTelefono().equals("")){
						if(jo.has("Cellulare")){
							ins.setTelefono(jo.getString("Cellulare"));
						}
					}
					if(jo.has("Email")){
						ins.setEmail(jo.getString("Email"));
					}			
					if(jo.has("DescAttivita")){
						ins.setDescrizione(jo.getString("DescAttivita").replace("\u000B", "\n"));
					}			
					if(jo.has("Logo")){
						ins.setLogo(jo.getString("Logo"));
					}
					if(jo.has("Orari")){
						ins.setOrari(jo.getString("Orari"));
					}
					if(jo.has("SitoInternet")){
						ins.setSito(jo.getString("SitoInternet"));
					}
					if(jo.has("CoordinateGPS")){
						JSONArray ja = jo.getJSONArray("CoordinateGPS");
						if(ja.length()==2){
							ins.setLat(ja.getDouble(0));
							ins.setLng(ja.getDouble(1));
						}
					}
					if(jo.has("Photos")){
						ins.setFoto(jo.getString("Photos"));
					}
					
					}
					lista.add(ins);
				}
				
				if(lista.size()==0){
					Toast.makeText(context, "nessun risultato trovato", Toast.LENGTH_SHORT).show();
				}
				adapter.notifyDataSetChanged();
				list.onRefreshComplete();
		
			} catch (JSONException e) {
				e.printStackTrace();
				adapter.notifyDataSetChanged();
				list.onRefreshComplete();
			} 
			
		}
		
	}	
	
private class GetInserzioniByString extends AsyncTask<String,Void,String>{

		@Override
		protected String doInBackground(String... params) {
			String cerca = params[0];
			XMLParser xml = new XMLParser();
			String result = xml.getInserzioniOrOfferteByString(Util.API_GET_INSERZIONI_BY_STRING, cerca);
			return result;
		}
		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(result==null || result.equals("")){
				list.onRefreshComplete();
				return;
			}
			
			
			try {
				lista.clear();
				
				JSONArray js = new JSONArray(result);
				
				for(int i=0; i<js.length(); i++){
					Inserzione ins = new Inserzione();
					JSONObject jo = js.getJSONObject(i);
					if(jo.has("CodLocalita")){
						ins.setIdLocalita(jo.getString("CodLocalita"));
					}
					if(jo.has("CodCategoria")){
						ins.setIdCategoria(jo.getString("CodCategoria"));
					}
					if(jo.has("CodInserzionista")){
						ins.setIdInserzionista(jo.getString("CodInserzionista"));
					}
					if(jo.has("RagioneSociale")){
						ins.setRagioneSociale(jo.getString("RagioneSociale"));
					}			
					if(jo.has("Indirizzo")){
						ins.setIndirizzo(jo.getString("Indirizzo"));
					}			
					if(jo.has("CAP")){
						ins.setIndirizzo(ins.getIndirizzo()+"\n"+jo.getString("CAP"));
					}
					if(jo.has("NomeLocalita")){
						ins.setIndirizzo(ins.getIndirizzo()+" "+jo.getString("NomeLocalita"));
					}
					if(jo.has("VI")){
						ins.setIndirizzo(ins.getIndirizzo()+" ("+jo.getString("VI")+")");
					}
					if(jo.has("Telefono")){
						ins.setTelefono(jo.getString("Telefono"));
					}
					if(ins.getTelefono().equals("")){
						if(jo.has("Cellulare")){
							ins.setTelefono(jo.getString("Cellulare"));
						}
					}
					if(jo.has("Email")){
						ins.setEmail(jo.getString("Email"));
					}			
					if(jo.has("DescAttivita")){
						ins.setDescrizione(jo.getString("DescAttivita").replace("\u000B", "\n"));
					}			
					if(jo.has("Logo")){
						ins.setLogo(jo.getString("Logo"));
					}
					if(jo.has("SitoInternet")){
						ins.setSito(jo.getString("SitoInternet"));
					}
					if(jo.has("CoordinateGPS")){
						JSONArray ja = jo.getJSONArray("CoordinateGPS");
						if(ja.length()==2){
							ins.setLat(ja.getDouble(0));
							ins.setLng(ja.getDouble(1));
						}
					}
					if(jo.has("Photos")){
						ins.setFoto(jo.getString("Photos"));
					}
					lista.add(ins);
					
				}
				Collections.reverse(lista);
				if(lista.size()==0){
					Toast.makeText(context, "nessun risultato trovato", Toast.LENGTH_SHORT).show();
				}
				adapter.notifyDataSetChanged();
				list.onRefreshComplete();
		
			} catch (JSONException e) {
				e.printStackTrace();
				adapter.notifyDataSetChanged();
				list.onRefreshComplete();
			} 
			
		}
		
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		db.close();
		sqlite.close();
	}
	

}
