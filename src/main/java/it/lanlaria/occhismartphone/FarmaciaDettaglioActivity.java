/*
 * Shows the details of one pharmacy, taken from the launching intent's "farmacia" extra, and sets
 * up its contact actions. onCreate fills the text views, shows the optional feature rows and loads
 * the pictures listed in a JSON array of URLs. No pictures hides the image area, one goes into a
 * plain ImageView, and several are collected asynchronously into a PageCurlView gallery with a dot
 * indicator. The size field is shared with the download callbacks to decide when every download
 * has finished. The flag field, set in onCreate, decides whether onCreateOptionsMenu shows the map
 * item.
 */
package it.lanlaria.occhismartphone;

import android.content.Context;
import android.content.Intent;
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
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import model.Farmacia;
import model.PageCurlView;

import org.json.JSONArray;
import org.json.JSONException;

public class FarmaciaDettaglioActivity extends SherlockActivity implements View.OnClickListener
{
	private Context context;
	private ImageView email,call,share;
	private TextView text_nome, text_descrizione, text_orari,text_indirizzo, text_telefono, text_email, text_omeopatica, text_fitoterapia, text_veterinaria;
	private TextView label_orari, label_indirizzo, label_caratteristiche, label_telefono, label_email;
	private Farmacia farmacia;
	private Animation animation;
	/**
	 * Number of image URLs still expected in the multi-image case. It starts at the JSON array
	 * length and is decremented by each failed download, so the gallery is built only once the
	 * loaded pages match it.
	 */
	private int size;
	/**
	 * False when the pharmacy has no usable coordinates (latitude and longitude both exactly 0.0).
	 * onCreateOptionsMenu uses it to hide the map item.
	 */
	private boolean flag = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.farmacia_dettaglio_layout);
		context = this;
		// The launching intent must carry extras. getExtras() returns null when there are none,
		// and this line would then throw.
		farmacia = (Farmacia) this.getIntent().getExtras().get("farmacia");
		// A 0.0/0.0 pair is taken as "no location". A single zero coordinate still counts as a
		// valid position.
		if (farmacia.getLat() == 0.0 && farmacia.getLng() == 0.0)
			flag = false;
		else
			flag = true;
		ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		ScrollView scroll = (ScrollView)findViewById(R.id.scroll);
		LinearLayout indicator = (LinearLayout)findViewById(R.id.indicator);
		email = (ImageView) findViewById(R.id.button_email);
		call = (ImageView) findViewById(R.id.button_telefono);
		share = (ImageView) findViewById(R.id.button_share);
		
		email.setOnClickListener(this);
		call.setOnClickListener(this);
		share.setOnClickListener(this);
		
		//---Actionbar custom---
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		// The stock title is emptied above, and this TextView becomes a centred custom view
		// showing the pharmacy name on one ellipsized line.
		TextView titolo = new TextView(this);
		
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		Typeface font2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		
		LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    titolo.setLayoutParams(paramsImage);
	    
	    //--Titolo
	    titolo.setText(farmacia.getRagioneSociale());
	    titolo.setSingleLine();
	    titolo.setTypeface(font2);
	    titolo.setEllipsize(TextUtils.TruncateAt.END);
	    titolo.setTextSize(20);
	    titolo.setTextColor(Color.parseColor("#ffffff"));
	    
	    getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(titolo, new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		//---Fine actionbar custom---
	    animation = new AlphaAnimation(1, 0.5f);
		animation.setDuration(0);
		animation.setRepeatMode(Animation.REVERSE);
		
		text_nome = (TextView) findViewById(R.id.text_nome_farmacia);
		text_descrizione = (TextView) findViewById(R.id.text_descrizione_farmacia);
		text_nome.setTypeface(font);
		text_descrizione.setTypeface(font2);
		
		//---Creo i riferimenti ai textView---
		label_orari = (TextView) findViewById(R.id.text_label_orario);
		label_indirizzo = (TextView) findViewById(R.id.text_label_indirizzo);
		label_caratteristiche = (TextView) findViewById(R.id.text_label_caratteristiche);
		label_telefono = (TextView) findViewById(R.id.text_label_telefono);
		label_email = (TextView) findViewById(R.id.text_label_email);
		
		text_orari = (TextView) findViewById(R.id.text_orario);
		text_indirizzo = (TextView) findViewById(R.id.text_indirizzo);
		text_omeopatica = (TextView) findViewById(R.id.text_omeopatica);
		text_veterinaria = (TextView) findViewById(R.id.text_veterinaria);
		text_fitoterapia = (TextView) findViewById(R.id.text_fitoterapia);
		text_telefono = (TextView) findViewById(R.id.text_telefono);
		text_email = (TextView) findViewById(R.id.text_email);

		//Setto la Typeface dei label
		label_orari.setTypeface(font);
		label_indirizzo.setTypeface(font);
		label_caratteristiche.setTypeface(font);
		label_telefono.setTypeface(font);
		label_email.setTypeface(font);
		//Setto la Typeface dei labelContent
		text_orari.setTypeface(font2);
		text_indirizzo.setTypeface(font2);
		text_omeopatica.setTypeface(font2);
		text_veterinaria.setTypeface(font2);
		text_fitoterapia.setTypeface(font2);
		text_telefono.setTypeface(font2);
		text_email.setTypeface(font2);
		
	//---Setto il valori dei textView---
		if (farmacia.getRagioneSociale() != null)
			text_nome.setText(farmacia.getRagioneSociale());
		if (farmacia.getDescrizione() != null)
			text_descrizione.setText(farmacia.getDescrizione());
		if (farmacia.getIndirizzo() != null)
			text_indirizzo.setText(farmacia.getIndirizzo());
		if (farmacia.getTelefono() != null)
			text_telefono.setText(farmacia.getTelefono());
		if (farmacia.getEmail() != null)
			text_email.setText(farmacia.getEmail());
		if (farmacia.getOrari() != null)
			text_orari.setText(farmacia.getOrari());
		
	//--Mostro, se soddisfatta la condizione, il layout delle caratteristiche---
		LinearLayout ll_omeopatici = (LinearLayout) findViewById(R.id.layout_omeopatica);
		LinearLayout ll_veterinaria = (LinearLayout) findViewById(R.id.layout_veterinaria);
		LinearLayout ll_fitoterapia = (LinearLayout) findViewById(R.id.layout_fitoterapia);
		
		// The feature rows are only ever switched to VISIBLE here. When a flag is false, their
		// visibility is whatever the layout declares.
		if (farmacia.getOmeopatia())
			ll_omeopatici.setVisibility(View.VISIBLE);
		if (farmacia.getVeterinaria())
			ll_veterinaria.setVisibility(View.VISIBLE);
		if (farmacia.getFitoterapia())
			ll_fitoterapia.setVisibility(View.VISIBLE);
		
		final ProgressBar bar = (ProgressBar) findViewById(R.id.progressbar);
		
		Display display = getWindowManager().getDefaultDisplay(); 
		final ImageView immagine = (ImageView) findViewById(R.id.imageview);
		final PageCurlView immagini = (PageCurlView)findViewById(R.id.image_dettaglio_offerta);
	
		// Touch on the gallery stays blocked until real pages are loaded. The multi-image callback
		// clears it once there are at least two pages.
		immagini.bBlockTouchInput = true;
		
		// Both image views get a height equal to the display width, which makes the picture area
		// about as tall as the screen is wide.
		immagini.getLayoutParams().height = display.getWidth();
		immagine.getLayoutParams().height = display.getWidth();
		
		//se il display è più corto dell'immagine blocco tutto
		if (display.getWidth() > display.getHeight() - 30)
			immagini.bloccoTotale = true;
		
		// Two copies of the placeholder texture give the gallery pages before any download
		// arrives. The list is then cleared so it can collect the downloaded bitmaps.
		final ArrayList<Bitmap> mPages = new ArrayList<Bitmap>();
		mPages.add(BitmapFactory.decodeResource(getResources(), R.drawable.darkdenim3));
		mPages.add(BitmapFactory.decodeResource(getResources(), R.drawable.darkdenim3));
		immagini.setListBitmap(mPages, scroll, indicator);
		mPages.clear();
		
		//-----CONTROLLO IMMAGINI-----
		try
		{
			// getImmagini is expected to hold a JSON array of image URLs. On a parse error the
			// image area is hidden, as with no images.
			JSONArray ja = new JSONArray(farmacia.getImmagini());
			final int count = ja.length();
			size = count;
			// No URLs means no images: the gallery, indicator, single image and progress bar are
			// all hidden.
			if (count == 0)
			{
				immagini.setVisibility(View.GONE);
				indicator.setVisibility(View.GONE);
				immagine.setVisibility(View.GONE);
				bar.setVisibility(View.GONE);
			}
			else if(count == 1)
			{
				// With exactly one URL the gallery is skipped. The image is shown in the plain
				// ImageView, and the bar disappears whether the load succeeds or fails.
				immagini.setVisibility(View.GONE);
				indicator.setVisibility(View.GONE);
				imageLoader.loadImage(ja.getString(0),new SimpleImageLoadingListener()
				{
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
					{
						super.onLoadingComplete(imageUri, view, loadedImage);
						immagine.setImageBitmap(loadedImage);
						bar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason)
					{
						super.onLoadingFailed(imageUri, view, failReason);
						immagine.setVisibility(View.GONE);
						bar.setVisibility(View.GONE);
					}
				});
			}
			else
			{
				// Each URL is loaded asynchronously. Pages are appended in the order their
				// downloads complete, which need not match the URL order.
				for (int i = 0; i < count; i++)
				{
					imageLoader.loadImage(ja.getString(i),new SimpleImageLoadingListener()
					{
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
						{
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (loadedImage != null)
							{
								// Each page is scaled to the gallery's current width and height so
								// that every page has the same size.
								Bitmap b = Bitmap.createScaledBitmap(loadedImage, immagini.getWidth(), immagini.getHeight(), true);
								mPages.add(b);
							}
							else
							{
								// A download without a bitmap lowers the expected count instead of
								// adding a page.
								size--;	
							}
							// The gallery is built only once the number of loaded pages equals
							// the URLs still expected, after the last download, loaded or failed.
							if (mPages.size() == size)
							{
								// With 3 URLs where the middle one fails last: after two loads,
								// mPages is 2 and size is 3, so nothing happens. The failure then
								// drops size to 2, which matches, so a two-page gallery is built.
								if (size > 1)
								{
									// Two or more pages: hide the bar, unblock touch and build one
									// indicator dot per page. The downloaded list then replaces
									// the placeholder pages.
									bar.setVisibility(View.GONE);
									immagini.bBlockTouchInput = false;
									creaIndicator(indicator, mPages.size());//richiamo la funzione per creare l'indicatore
									immagini.setListBitmap(mPages, scroll, indicator);
									immagini.bFlipping = true;
									immagini.bFlipRight = true;
									immagini.FlipAnimationStep();
									immagini.bFlipping = true;
									immagini.bFlipRight = false;
									immagini.FlipAnimationStep();
								} 
								else if (size == 1)
								{
									// Only one download succeeded, so it is shown in the plain
									// ImageView as in the single-URL case.
									immagini.setVisibility(View.GONE);
									indicator.setVisibility(View.GONE);
									immagine.setImageBitmap(mPages.get(0));
									bar.setVisibility(View.GONE);
								}
								else if (size == 0)
								{
									// Every download failed, so the whole image area is hidden.
									immagini.setVisibility(View.GONE);
									indicator.setVisibility(View.GONE);
									immagine.setVisibility(View.GONE);
									bar.setVisibility(View.GONE);
								}
							}
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason)
						{
							super.onLoadingFailed(imageUri, view, failReason);
							// A failed download comes here, not to onLoadingComplete: handed on
							// with no bitmap.
							onLoadingComplete(imageUri, view, null);
						}
					});
				}
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			// A malformed image list is treated like an empty one.
			immagini.setVisibility(View.GONE);
			indicator.setVisibility(View.GONE);
			immagine.setVisibility(View.GONE);
			bar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// The only item, added in onCreateOptionsMenu without an id, has id 0. Choosing it opens
		// the map activity on this pharmacy's name, address and coordinates.
		if (item.getItemId() == 0 )
		{
			Intent intent = new Intent(context, SingleItemMapActivity.class);
			intent.putExtra("icon_marker", "marker_farmacia");
			intent.putExtra("nome", farmacia.getRagioneSociale());
			intent.putExtra("indirizzo", farmacia.getIndirizzo());
			intent.putExtra("lat", farmacia.getLat());
			intent.putExtra("lon", farmacia.getLng());
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		// The superclass result is returned even after the map has been opened.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		Log.i("create menu","menu");
		menu.add("").setIcon(R.drawable.navbar_icon_geo).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		// The single map item is hidden when flag is false, meaning the pharmacy has no
		// coordinates.
		menu.getItem(0).setVisible(flag);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onBackPressed() 
	{
	    finish();
	    // The slide runs left-to-right, the reverse of the animation used when opening the map.
	    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	/**
	 * Builds one 15x15 px dot per page with 2 px side margins, and marks only the first dot as
	 * filled. For size 3, this gives filled, empty, empty.
	 */
	private void creaIndicator(LinearLayout indicator,int size)
	{
		//---Funzione adibita alla creazione dell'indicator delle immagini sopra il layout---
		//rimuovo tutti i figli
		indicator.removeAllViews();
		for (int i = 0;i < size; i++)
		{
			ImageView immagine = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
			params.leftMargin = 2;
			params.rightMargin = 2;
			immagine.setLayoutParams(params);
			if (i==0)
			{
				immagine.setImageResource(R.drawable.pallino_pieno);
			} else
			{
				immagine.setImageResource(R.drawable.pallino_vuoto);
			}
			indicator.addView(immagine);
		}
	}

	@Override
	public void onClick(View v) 
	{
		if(v.getId() == R.id.button_email)
		{
			email.startAnimation(animation);
			// The tap animation always runs, but the chooser opens only when an email address
			// exists.
			if(farmacia.getEmail()!=null)
			{
				Intent email = new Intent(Intent.ACTION_SEND);
				email.putExtra(Intent.EXTRA_EMAIL, new String[]{farmacia.getEmail()});
				// The message is pre-filled with a fixed subject and an empty body, addressed to
				// the pharmacy's email.
				email.putExtra(Intent.EXTRA_SUBJECT, "oggetto");
					
				email.putExtra(Intent.EXTRA_TEXT,"");
				email.setType("text/html");
				startActivity(Intent.createChooser(email, "Invia l'email con..."));
			}				
		}
		else if(v.getId()==R.id.button_telefono)
		{
			call.startAnimation(animation);
			// ACTION_CALL starts the call directly instead of opening the dialer. Android allows
			// this only when the app holds the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:"+farmacia.getTelefono()));
			startActivity(intent);
		}
		else if(v.getId()==R.id.button_share)
		{
			share.startAnimation(animation);
			  Intent sendIntent = new Intent();
			   sendIntent.setAction(Intent.ACTION_SEND);
			   // The shared text is the name, the description, a blank line, the address, another
			   // blank line and then " Tel." followed by the phone number.
			   sendIntent.putExtra(Intent.EXTRA_TEXT, farmacia.getRagioneSociale()+"\n"+farmacia.getDescrizione()+"\n\n"+farmacia.getIndirizzo()+"\n\n Tel."+farmacia.getTelefono());
			   sendIntent.setType("text/plain");
			   startActivity(sendIntent);
		}
	}
}
