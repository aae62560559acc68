/*
 * Shows one Evento received in the "evento" extra. onCreate decides whether a location exists and
 * fills the title and detail views. The result is stored in flag, which onCreateOptionsMenu later
 * reads to show or hide the geo item. The two image buttons share onClick: one opens the event's
 * web link in a browser and the other shares a plain-text summary. The map item opens a
 * single-marker map with the event's name, place and coordinates.
 */
package it.lanlaria.occhismartphone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import model.Evento;

public class EventoDettaglioActivity extends SherlockActivity implements OnClickListener{
	
	/**
	 * Static references filled in onCreate and used only by this screen's callbacks.
	 */
	private static TextView text_nome, text_descrizione, text_data, text_orari, text_comune;
	private static TextView label_orari, label_comune, label_data;
	
	private static Context context;
	
	private static Evento evento;
	
	private static Animation animation;
	
	/**
	 * True when the event has a location; set in onCreate before the options menu is built, since
	 * onCreateOptionsMenu reads it.
	 */
	private static boolean flag = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evento_dettaglio);
		context = this;
		
		evento = (Evento) getIntent().getExtras().get("evento");

		// Only the exact pair (0.0, 0.0) counts as no location; one zero coordinate alone still
		// keeps the map item.
		if(evento.getLat() == 0.0 && evento.getLng() == 0.0){
			flag = false;
		}
		else{
			flag = true;
		}
		
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);

		final TextView titolo = new TextView(this);
		final Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		final Typeface font2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

		LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		titolo.setLayoutParams(paramsImage);
		// Argomento serves both as the action bar title and as the event name below.
		if(evento.getArgomento() != null)
			titolo.setText(evento.getArgomento());
		titolo.setSingleLine();
		titolo.setTypeface(font2);
		titolo.setEllipsize(TextUtils.TruncateAt.END);
		titolo.setTextSize(20f);
		titolo.setTextColor(Color.parseColor("#ffffff"));

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(titolo, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		
		text_nome = (TextView) findViewById(R.id.text_titolo_evento);
		text_descrizione = (TextView) findViewById(R.id.text_descrizione_evento);
		
		text_nome.setTypeface(font);
		text_descrizione.setTypeface(font2);
		
		label_orari = (TextView) findViewById(R.id.text_label_orario);
		label_comune = (TextView) findViewById(R.id.text_label_comune);
		label_data = (TextView) findViewById(R.id.text_label_data);
		
		text_orari = (TextView) findViewById(R.id.text_orario);
		text_comune = (TextView) findViewById(R.id.text_comune);
		text_data = (TextView) findViewById(R.id.text_data);
		
		label_orari.setTypeface(font);
		label_comune.setTypeface(font);
		label_data.setTypeface(font);
		
		text_orari.setTypeface(font2);
		text_comune.setTypeface(font2);
		text_data.setTypeface(font2);
		
		animation = new AlphaAnimation(1f, 0.5f); // Change alpha from fully visible to half transparent
		animation.setDuration(0);
		animation.setRepeatMode(Animation.REVERSE);
		
		ImageView sito = (ImageView)findViewById(R.id.button_sito);
		ImageView share = (ImageView)findViewById(R.id.button_share);
		
		// Both buttons go to the same onClick, which tells them apart by view id.
		sito.setOnClickListener(this);
		share.setOnClickListener(this);
		
		// Each field is set only when present, so missing values leave the layout's default text.
		if(evento.getArgomento() != null)
			 text_nome.setText(evento.getArgomento());
		 if(evento.getDescrizione() != null)
			 text_descrizione.setText(evento.getDescrizione());
		 if(evento.getOrari() != null)
			 text_orari.setText(evento.getOrari());
		 if(evento.getData() != null)
			 text_data.setText(evento.getData());
		 if(evento.getLuogo() != null)
			 text_comune.setText(evento.getLuogo());
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case 0:
			
			// The map screen receives the Comune under "indirizzo" and the coordinates as doubles
			// under "lat" and "lon".
			Intent intent = new Intent(context, SingleItemMapActivity.class);
			intent.putExtra("icon_marker", "marker_agenda");
			intent.putExtra("nome", evento.getArgomento());
			intent.putExtra("indirizzo", evento.getComune());
			intent.putExtra("lat", evento.getLat());
			intent.putExtra("lon", evento.getLng());
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i("create menu", "menu");
		menu.add("").setIcon(R.drawable.navbar_icon_geo).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		// The item is always added, so index 0 exists; it is hidden when the event has no
		// coordinates.
		menu.getItem(0).setVisible(flag);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onBackPressed(){
		this.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		
		// Runs the shared alpha animation on whichever button was pressed before handling the
		// click.
		v.startAnimation(animation);
		
		if(v.getId() == R.id.button_sito){
			// A null or empty link shows a toast instead of starting a browser.
			if(evento.getWebLink() != null && !evento.getWebLink().equals("")){
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://"+evento.getWebLink()));
				startActivity(i);
			}
			else
				Toast.makeText(context, "link non disponibile", Toast.LENGTH_SHORT).show();
		}
		else if(v.getId() == R.id.button_share){
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// Shares the name, the description, a blank line and then the place as plain text
			// through the system chooser.
			sendIntent.putExtra(Intent.EXTRA_TEXT, evento.getArgomento()+"\n"+evento.getDescrizione()+"\n\n"+evento.getLuogo());
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
		}
		
	}

}
