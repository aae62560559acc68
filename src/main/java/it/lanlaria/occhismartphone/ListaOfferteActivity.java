/*
 * Builds a list of offers from the local SQLite table: onCreate reads the extras, sets a centred
 * custom title and binds an InserzioniAdapter to lista_inserzioni, and onResume calls popola to
 * fill it. popola keeps two parallel lists, offerte and lista_inserzioni, which it fills in the
 * same order. The adapter draws the Inserzione entries, while item clicks and the map action read
 * the matching Offerta by the same index. Both lists must therefore always be cleared and appended
 * together. The database opened in onCreate is closed in onDestroy.
 */
package it.lanlaria.occhismartphone;

import adapter.InserzioniAdapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import database.DataBase;

import java.util.ArrayList;

import model.Categoria;
import model.Inserzione;
import model.Offerta;

/**
 * Shows offers from the local "offerte" table, chosen by the "categoria" extra or else by the
 * "cerca" text. Fields other than the context and the adapter are static, so they outlive a single
 * instance.
 */
public class ListaOfferteActivity extends SherlockActivity {
	
	private Context context;
	private static DataBase db;
	private static SQLiteDatabase sqlite;
	private static Categoria categoria;
	private static String cerca;
	private static ArrayList<Inserzione> lista_inserzioni = new ArrayList<Inserzione>();
	private static ArrayList<Offerta> offerte = new ArrayList<Offerta>();
	private InserzioniAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.offerte_lista_layout);
		
		context = this;
		
		// Both static filters are reset first, because a previous instance may have left a
		// category behind. Without this, a search screen would still query by that old category.
		cerca = "";
    	categoria = null;
    	
    	// The intent is expected to carry extras. If both keys are present, categoria wins, both
    	// for the title and for the query in popola.
    	if(getIntent().getExtras().containsKey("categoria")){
    		categoria = (Categoria)getIntent().getExtras().get("categoria");
    	}
    	if(getIntent().getExtras().containsKey("cerca")){
    		cerca = getIntent().getExtras().getString("cerca");
    	}
    	
    	
    	this.getSupportActionBar().setIcon(android.R.color.transparent);
		this.getSupportActionBar().setTitle("");
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		this.getSupportActionBar().setHomeButtonEnabled(false);
		
    	final TextView titolo = new TextView(this);
    	Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
    	LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      	titolo.setLayoutParams(paramsImage);
    	if(categoria!=null){
    		titolo.setText(categoria.getLabel());
    	}else{
    		titolo.setText("Cerca: "+cerca);
    	}
      	titolo.setTypeface(font);
      	titolo.setSingleLine();
      	titolo.setEllipsize(TextUtils.TruncateAt.END);
      	titolo.setTextSize(20);
      	titolo.setTextColor(Color.parseColor("#ffffff"));
      	
    	this.getSupportActionBar().setDisplayShowCustomEnabled(true);
    	this.getSupportActionBar().setCustomView(titolo, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		
		
		PullToRefreshListView list_view = (PullToRefreshListView) findViewById(R.id.lista);
		
		db = new DataBase(this.getApplicationContext());
    	sqlite = db.getWritableDatabase();
		
		// The adapter holds this same list object. popola only clears and appends to it in place,
		// so notifyDataSetChanged sees the new rows. Assigning a new list to the field would leave
		// the adapter on the old one.
		adapter = new InserzioniAdapter(context, lista_inserzioni, true, db, sqlite, null, 1);
		
		list_view.setAdapter(adapter);
		
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the pull-to-refresh header
				Intent intent = new Intent(context,OffertaDettaglioActivity.class);
				// The index is shifted by one for the header. It is read from offerte, which is
				// aligned with lista_inserzioni row for row.
				intent.putExtra("offerta", offerte.get(position-1));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		
		
		
	}



	/**
	 * Rebuilds both lists from the "offerte" table, filtered by category id or else by a text
	 * match. Only offers whose data_timestamp is not earlier than the current second are kept, and
	 * the adapter is refreshed at the end.
	 */
	public void popola(){
		
		offerte.clear();
		lista_inserzioni.clear();
		
		// Current time in seconds. It is compared directly with data_timestamp, so for example
		// with now=1000, a row stamped 1200 is kept and one stamped 900 is dropped.
		long now = System.currentTimeMillis() / 1000L;
		Cursor cursor;
		
		if(categoria!=null){
			cursor = sqlite.query("offerte", null, "cod_categoria" +" =?", new String[]{Integer.toString(categoria.getId())},null,null,null);
		}else{
			// The search text is wrapped in % on both sides and bound three times, once per
			// column. For example, cerca "bar" matches any row whose title, description or
			// regiona_sociale contains "bar".
			cursor = sqlite.query("offerte", null, "titolo" +" LIKE ? "+" OR "+"descrizione"+" LIKE ? "+"OR "+"regiona_sociale"+" LIKE ?",new String[]{"%"+cerca+"%","%"+cerca+"%","%"+cerca+"%"},null,null,null);
		}
		
		if(cursor!=null){
			while(cursor.moveToNext()){
				Offerta offerta = new Offerta();
				Inserzione inserzione = new Inserzione();
				offerta.setCodOfferta(cursor.getString(cursor.getColumnIndex("cod_offerta")));
				offerta.setCodCategoria(cursor.getString(cursor.getColumnIndex("cod_categoria")));
				offerta.setCodInserzionista(cursor.getString(cursor.getColumnIndex("cod_inserzionista")));
				offerta.setTitolo(cursor.getString(cursor.getColumnIndex("titolo")));
				offerta.setDescrizione(cursor.getString(cursor.getColumnIndex("descrizione")));
				offerta.setSconto(cursor.getString(cursor.getColumnIndex("sconto")));
				offerta.setPrezzo(cursor.getString(cursor.getColumnIndex("prezzo")));
				offerta.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
				offerta.setLng(cursor.getDouble(cursor.getColumnIndex("lng")));
				offerta.setData(cursor.getString(cursor.getColumnIndex("data")));
				offerta.setDataTimeStamp(cursor.getString(cursor.getColumnIndex("data_timestamp")));
				
				offerta.setRagioneSociale(cursor.getString(cursor.getColumnIndex("regiona_sociale")));
				offerta.setIndirizzo(cursor.getString(cursor.getColumnIndex("indirizzo")));
				offerta.setTelefono(cursor.getString(cursor.getColumnIndex("telefono")));
				offerta.setEmail(cursor.getString(cursor.getColumnIndex("email")));
				offerta.setSito(cursor.getString(cursor.getColumnIndex("sito")));
				offerta.setFoto(cursor.getString(cursor.getColumnIndex("foto")));
				offerta.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
				
				// Only a few offer fields are copied for the list row. The offer title goes into
				// the ragioneSociale slot, so the row shows the title.
				inserzione.setDescrizione(offerta.getDescrizione());
				inserzione.setRagioneSociale(offerta.getTitolo());
				inserzione.setCodOfferta(offerta.getCodOfferta());
				inserzione.setLogo(offerta.getLogo());
				inserzione.setLat(offerta.getLat());
				inserzione.setLng(offerta.getLng());
				
				long timestamp;
				
				try{
					// Long.valueOf throws NumberFormatException for a non-numeric or null value,
					// which sends the row to the catch below.
					timestamp = Long.valueOf(offerta.getDataTimestamp());
					
					if(now <= timestamp){
						lista_inserzioni.add(inserzione);
						offerte.add(offerta);
					}
				}
				catch (NumberFormatException ex){
					// The fallback time is read after now, so it is never smaller. The check
					// therefore passes, and offers with an unreadable timestamp are always kept.
					timestamp = System.currentTimeMillis() / 1000L;
					
						if(now <= timestamp){
							lista_inserzioni.add(inserzione);
							offerte.add(offerta);
						}
					
				}
			}
			
		}
		
		
		cursor.close();
		
		// Runs after the expiry filter, so it also fires when rows matched but every one had
		// expired.
		if(lista_inserzioni.size()==0){
			Toast.makeText(context, "nessun risultato trovato", Toast.LENGTH_SHORT).show();
		}

		adapter.notifyDataSetChanged();
	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The single item added in onCreateOptionsMenu uses add(title) with no id, so its id is 0.
	    if (item.getItemId() == 0) {
	    	
	    	ArrayList<Offerta> offerteConCoordinate = new ArrayList<Offerta>();
	        for (Offerta off : offerte) {
	    		// A coordinate of exactly 0 counts as missing. An offer at lat 0 and lng 12.5 is
	    		// left off the map as well.
	    		if((off.getLat() != 0) && (off.getLng()!=0)){
	    			offerteConCoordinate.add(off);
	    		}
	    	}
	        
	        
	        
	        Intent intent = new Intent(context,MappaListaActivity.class);
			intent.putExtra("lista", offerteConCoordinate);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
			
	    }
	   
	    return super.onOptionsItemSelected(item);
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
	public void onDestroy(){
		super.onDestroy();
		db.close();
		sqlite.close();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	
	@Override
    public void onResume() {
    	super.onResume();
    	
    	// popola runs on every resume, not only on creation. Returning from a detail screen
    	// re-reads the table and re-applies the expiry check against the new time.
    	popola();
    }
}
