/*
 * Shows the detail screen for one advertiser, an Inserzione passed in the intent under
 * "inserzione". It fills the text fields, loads the advertiser's photos, and wires five buttons to
 * email, call, share, website and offer actions. onCreate sets flag from the coordinates, and
 * onCreateOptionsMenu later reads it to show or hide the map item. The photo JSON picks one of
 * three layouts: nothing, a single ImageView, or a PageCurlView flipbook. In the flipbook case the
 * asynchronous load listeners share mPages and the size field to tell when the last download has
 * arrived. The SQLite handle opened in onCreate serves the offer lookup in onClick and is closed
 * in onDestroy.
 */
package it.lanlaria.occhismartphone;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import database.DataBase;

import java.util.ArrayList;

import model.Inserzione;
import model.Offerta;
import model.PageCurlView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Registers itself as the click listener for all five buttons, so onClick tells them apart by view
 * id.
 */
public class InserzioneDettaglioActivity extends SherlockActivity implements View.OnClickListener{

	private TextView text_nome,text_descrizione;
	private TextView text_orari,label_orari;
	private TextView text_email,label_email;
	private TextView text_indirizzo,label_indirizzo;
	private TextView text_telefono,label_telefono;
	private Button offerta;
	private ImageView  email,call,share,sito;

	/**
	 * Fades from full to half opacity with duration 0, so each tapped button only flashes once
	 * before the button's action runs.
	 */
	private Animation animation;
	private Inserzione ins;
	private Context context;
	private DataBase db;
	private SQLiteDatabase sqlite;
	/**
	 * True unless latitude and longitude are both exactly 0.0. For example, lat 0.0 with lng 12.5
	 * still counts as having a position, and only 0.0/0.0 hides the map item.
	 */
	private boolean flag = true;
	/**
	 * Number of downloads the multi-photo listeners still wait for; it starts at the URL count and
	 * drops by one for each failure.
	 */
	private int size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inserzioni_dettaglio);
		context = this;
		db = new DataBase(context);
		// Opened writable here and kept for the activity's lifetime; onClick queries it and
		// onDestroy closes it.
		sqlite = db.getWritableDatabase();

		ImageLoader imageLoader = ImageLoader.getInstance();
		// The ImageLoader singleton is configured here, before any loadImage call below uses it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Precondition: the launching intent must carry an Inserzione under "inserzione"; the
		// lines below read fields from it with no null check on the object itself.
		ins = (Inserzione)getIntent().getExtras().get("inserzione");
		flag = !(ins.getLat()==0.0 && ins.getLng()==0.0);

		final ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
		final LinearLayout indicator = (LinearLayout) findViewById(R.id.indicator);

		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		// A custom TextView replaces the action bar title so it can use the Light font and white
		// color, stay on one line, and end with an ellipsis when the name is too long.
		TextView titolo = new TextView(this);
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		Typeface font2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titolo.setLayoutParams(paramsImage);
		titolo.setText(ins.getRagioneSociale());
		titolo.setSingleLine();
		titolo.setTypeface(font2);
		titolo.setEllipsize(TextUtils.TruncateAt.END);
		titolo.setTextSize(20);
		titolo.setTextColor(Color.parseColor("#ffffff"));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(titolo, new ActionBar.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER));

		animation = new AlphaAnimation(1, 0.5f);
		animation.setDuration(0);
		animation.setRepeatMode(Animation.REVERSE);

		text_nome = (TextView)findViewById(R.id.text_nome_inserzionista);
		text_descrizione = (TextView)findViewById(R.id.text_descrizione_inserzionista);

		text_nome.setTypeface(font);
		text_descrizione.setTypeface(font2);

		label_orari = (TextView)findViewById(R.id.text_label_orario);
		label_indirizzo = (TextView)findViewById(R.id.text_label_indirizzo);
		label_telefono = (TextView)findViewById(R.id.text_label_telefono);
		label_email = (TextView)findViewById(R.id.text_label_email);
		text_orari = (TextView)findViewById(R.id.text_orario);
		text_indirizzo = (TextView)findViewById(R.id.text_indirizzo);
		text_telefono = (TextView)findViewById(R.id.text_telefono);
		text_email = (TextView)findViewById(R.id.text_email);

		email = (ImageView)findViewById(R.id.button_email);
		call = (ImageView)findViewById(R.id.button_telefono);
		share = (ImageView)findViewById(R.id.button_share);
		sito = (ImageView)findViewById(R.id.button_sito);
		offerta = (Button)findViewById(R.id.button_offerta);

		email.setOnClickListener(this);
		call.setOnClickListener(this);
		share.setOnClickListener(this);
		offerta.setOnClickListener(this);
		sito.setOnClickListener(this);

		label_orari.setTypeface(font);
		label_indirizzo.setTypeface(font);
		label_telefono.setTypeface(font);
		label_email.setTypeface(font);
		text_orari.setTypeface(font2);
		text_indirizzo.setTypeface(font2);
		text_telefono.setTypeface(font2);
		text_email.setTypeface(font2);

		// Each field is set only when non-null, so a missing value keeps whatever text the layout
		// defines.
		if(ins.getRagioneSociale() != null) text_nome.setText(ins.getRagioneSociale());
		if(ins.getDescrizione() != null) text_descrizione.setText(ins.getDescrizione());
		if(ins.getIndirizzo() != null) text_indirizzo.setText(ins.getIndirizzo());
		if(ins.getTelefono() != null) text_telefono.setText(ins.getTelefono());
		if(ins.getEmail() != null) text_email.setText(ins.getEmail());
		if(ins.getOrari() != null) text_orari.setText(ins.getOrari());

		//-----------------IMMAGINI-------------------------------------
		final ProgressBar bar = (ProgressBar)findViewById(R.id.progressbar);
		final Display display = getWindowManager().getDefaultDisplay(); 
		final ImageView immagine = (ImageView) findViewById(R.id.imageview);

		//create flip effect pagecurl
		final PageCurlView immagini = (PageCurlView) findViewById(R.id.image_dettaglio_offerta);
		// Touch stays blocked while the view holds only the placeholder pages; it is released at
		// the multi-photo completion below.
		immagini.bBlockTouchInput = true;
		// Both image views are made square, with height equal to the screen width in pixels.
		immagini.getLayoutParams().height = display.getWidth();
		immagine.getLayoutParams().height = display.getWidth();
		
		// Holds for landscape or near-square screens. For example, 800x480 gives 800 > 450 and
		// sets bloccoTotale, while 480x800 gives 480 > 770 and does not.
		if(display.getWidth()>display.getHeight()-30)
			immagini.bloccoTotale = true;
		
		// Two copies of the same drawable give the curl view pages before any download finishes.
		final ArrayList<Bitmap> mPages = new ArrayList<Bitmap>();
		mPages.add(BitmapFactory.decodeResource(getResources(), R.drawable.darkdenim3));
		mPages.add(BitmapFactory.decodeResource(getResources(), R.drawable.darkdenim3));

		immagini.setListBitmap(mPages,scroll,indicator);
		// The same list object is then emptied and reused by the download listeners, and it is
		// handed to the view again when all pages are in.
		mPages.clear();
		try {
			// getFoto must be a JSON array string of image URLs; if it fails to parse, the catch
			// below only logs, and the progress bar and image views stay as the layout shows them.
			final JSONArray ja = new JSONArray(ins.getFoto());
			int count = ja.length();
			// size is a field so the anonymous load listeners below can read and lower it.
			size = count;
			// With no photos, the whole image area is hidden, including the progress bar.
			if(count==0){
				immagini.setVisibility(View.GONE);
				indicator.setVisibility(View.GONE);
				immagine.setVisibility(View.GONE);
				bar.setVisibility(View.GONE);
			}
			else if(count==1){
				// A single photo skips the flipbook and goes into the plain ImageView; the bar is
				// hidden whether the load succeeds or fails.
				immagini.setVisibility(View.GONE);
				indicator.setVisibility(View.GONE);
				imageLoader.loadImage(ja.getString(0),new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						immagine.setImageBitmap(loadedImage);
						bar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						immagine.setVisibility(View.GONE);
						bar.setVisibility(View.GONE);
					}
				});
			}
			else{
				// One asynchronous load per URL, so mPages fills in completion order, which can
				// differ from the URL order in the array.
				for(int i=0;i<count;i++){
					imageLoader.loadImage(ja.getString(i),new SimpleImageLoadingListener(){
						@Override
						public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if(loadedImage!=null){
								// Each page is scaled to the curl view's current width and height,
								// read when the callback runs.
								Bitmap b = Bitmap.createScaledBitmap(loadedImage, immagini.getWidth(), immagini.getHeight(), true);
								mPages.add(b);
							}else{
								// A failed download shrinks the target so the remaining pages can
								// still complete the set.
								size = size -1;
							}
							// size is the number of images still expected: successes go into
							// mPages and failures lower size, so the set is complete once both
							// match, whichever comes last. With 3 URLs and one failing, size
							// becomes 2 and setup runs on the last of the three; when every
							// download fails size reaches 0 and the whole image area is hidden.
							if(mPages.size() == size){
								// With two or more pages: hide the bar, unblock touch, build one
								// dot per page, hand over the pages, then run one flip step to the
								// right followed by one to the left.
								if(size>1){
									bar.setVisibility(View.GONE);
									immagini.bBlockTouchInput = false;
									creaIndicator(indicator,mPages.size());
									immagini.setListBitmap(mPages,scroll,indicator);
									immagini.bFlipping = true;
									immagini.bFlipRight = true;
									immagini.FlipAnimationStep();
									immagini.bFlipping = true;
									immagini.bFlipRight = false;
									immagini.FlipAnimationStep();
								}else if(size==1){
									immagini.setVisibility(View.GONE);
									indicator.setVisibility(View.GONE);
									immagine.setImageBitmap(mPages.get(0));
									bar.setVisibility(View.GONE);
								}else if(size==0){
									immagini.setVisibility(View.GONE);
									indicator.setVisibility(View.GONE);
									immagine.setVisibility(View.GONE);
									bar.setVisibility(View.GONE);
								}
							}
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							// A failed download comes here, not to onLoadingComplete: handed on
							// with no bitmap.
							onLoadingComplete(imageUri, view, null);
						}
					});
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	//intercetta se viene cliccato un elemento della action bar -> in particoalre la mappa
	//questo metodo definisce l'azione della mappa singola
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The only item added in onCreateOptionsMenu uses menu.add(title), which gives item id 0,
		// so this matches the map button.
		if(item.getItemId()==0){
			// The map screen gets the marker icon name, the business name, the address and the raw
			// coordinates under the keys lat and lon.
			Intent intent = new Intent(context,SingleItemMapActivity.class);
			intent.putExtra("icon_marker", "marker_inserzionista");
			intent.putExtra("nome", ins.getRagioneSociale());
			intent.putExtra("indirizzo", ins.getIndirizzo());
			intent.putExtra("lat",ins.getLat());
			intent.putExtra("lon",ins.getLng());
			startActivity(intent); 
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		return super.onOptionsItemSelected(item);
	}

	//crea il menu della action bar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i("create menu","menu");
		menu.add("").setIcon(R.drawable.navbar_icon_geo).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		// flag was set in onCreate, which runs before the menu is built, so the map item is hidden
		// exactly when both coordinates are 0.0.
		menu.getItem(0).setVisible(flag);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		finish();
		// The slide animations are the reverse of the ones used when opening the map and offer
		// screens, so going back slides the other way.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.button_email){
			email.startAnimation(animation);
			// Without an email, the tap only plays the flash animation.
			if(ins.getEmail()!=null){
				Intent email = new Intent(Intent.ACTION_SEND);
				email.putExtra(Intent.EXTRA_EMAIL, new String[] { ins.getEmail() });
				email.putExtra(Intent.EXTRA_SUBJECT, "oggetto");
				email.putExtra(Intent.EXTRA_TEXT, "");
				email.setType("text/html");
				startActivity(Intent.createChooser(email, "Invia l'email con..."));
			}
		}
		else if(v.getId()==R.id.button_telefono){
			call.startAnimation(animation);
			// ACTION_CALL places the call directly instead of opening the dialer, and Android
			// requires the CALL_PHONE permission for it.
			final Intent intent = new Intent(Intent.ACTION_CALL); 
			intent.setData(Uri.parse("tel:"+ins.getTelefono())); 
			startActivity(intent);
		}
		else if(v.getId()==R.id.button_share){
			share.startAnimation(animation);
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// The shared text is the name, the description, a blank line, the address, another
			// blank line, and then the phone number after " Tel.".
			sendIntent.putExtra(Intent.EXTRA_TEXT, ins.getRagioneSociale()+"\n"+ins.getDescrizione()+"\n\n"+ins.getIndirizzo()+"\n\n Tel."+ins.getTelefono());
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
		}
		else if(v.getId()==R.id.button_sito){
			sito.startAnimation(animation);
			// A null or empty website shows a toast instead of opening a browser.
			if(ins.getSito()!=null && !ins.getSito().equals("")){
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://"+ins.getSito()));
				startActivity(i);
			}else{
				Toast.makeText(context, "link non disponibile", Toast.LENGTH_SHORT).show();
			}
		}
		else if(v.getId()==R.id.button_offerta){
			offerta.startAnimation(animation);
			// Selects every column of every offer whose cod_inserzionista equals this advertiser's
			// id, passed as a bound argument.
			Cursor cursor = sqlite.query("offerte", null, "cod_inserzionista"+" = ? ",new String[] {ins.getIdInserzionista()}, null, null, null);
			if(cursor.getCount()!=0){
				// One screen, for the first of the advertiser's offers.
				if(cursor.moveToNext()){
					Offerta offerta = new Offerta();
					// Columns are looked up by name on each read; the names must match the offerte
					// table exactly as written here, including "regiona_sociale".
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

					Intent intent = new Intent(context,OffertaDettaglioActivity.class);
					intent.putExtra("offerta", offerta);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
			else
				Toast.makeText(context, "non ci sono offerte di questo inserzionista", Toast.LENGTH_SHORT).show();
			// Runs on both branches, so the cursor is closed whether or not an offer was found.
			cursor.close();
		}
	}
	
	/**
	 * Rebuilds the page dots: removeAllViews first, so a second call replaces the dots instead of
	 * adding more. Each dot is 15x15 pixels with 2-pixel side margins, and the first is filled to
	 * mark the current page.
	 */
	private void creaIndicator(LinearLayout indicator,int size) {
		indicator.removeAllViews();
		for(int i=0;i<size;i++){
			ImageView immagine = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
			params.leftMargin = 2; 
			params.rightMargin = 2; 
			immagine.setLayoutParams(params);
			if(i==0)
				immagine.setImageResource(R.drawable.pallino_pieno);
			else
				immagine.setImageResource(R.drawable.pallino_vuoto);
			indicator.addView(immagine);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the helper and the database handle opened in onCreate; both the offer query and
		// the handle's lifetime end here.
		db.close();
		sqlite.close();
	}
}
