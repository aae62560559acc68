/*
 * Shows the detail of the Offerta passed in the intent extra "offerta". Its title goes in the
 * action bar, and its photos, a JSON array of URLs in getFoto, are downloaded with Universal Image
 * Loader. They are shown either in a single ImageView or in a PageCurlView with a dot indicator,
 * depending on how many load. Buttons send an email, place a call, share the current image as a
 * PNG, and toggle the offer in the SQLite table offerte_preferiti. The loader callbacks fill
 * mPages, size and flag_share, which onClick then reads to decide whether and what to share. The
 * database opened in onCreate is closed in onDestroy.
 */
package it.lanlaria.occhismartphone;

import android.content.ContentValues;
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
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import model.Offerta;
import model.PageCurlView;

import org.json.JSONArray;
import org.json.JSONException;

public class OffertaDettaglioActivity extends SherlockActivity implements View.OnClickListener {

	private Context context;
	private ImageView email, call, share, preferito;
	private PageCurlView immagini;
	private Animation animation;
	private Offerta off;
	private SQLiteDatabase sqlite;
	private DataBase db;
	/**
	 * Cleared in onCreate. After the placeholders are removed, it holds the downloaded pages.
	 */
	private ArrayList<Bitmap> mPages = new ArrayList<Bitmap>();
	/**
	 * Stays false until at least one image is in mPages; before that, taps on the share button do
	 * nothing.
	 */
	private boolean flag_share = false;
	/**
	 * Starts as the number of URLs in the JSON array and drops by one for each failed load in the
	 * multi-image path.
	 */
	private int size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offerta_dettaglio);

		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		final ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
		final LinearLayout indicator = (LinearLayout) findViewById(R.id.indicator);

		// recupero reference del contesto e dei pulsanti
		context = this;
		email = (ImageView) findViewById(R.id.button_email);
		call = (ImageView) findViewById(R.id.button_telefono);
		share = (ImageView) findViewById(R.id.button_share);
		preferito = (ImageView) findViewById(R.id.button_favourite);

		email.setOnClickListener(this);
		call.setOnClickListener(this);
		share.setOnClickListener(this);
		preferito.setOnClickListener(this);
		db = new DataBase(getApplicationContext());
		sqlite = db.getWritableDatabase();
		// Goes from full to half opacity with duration 0, so a tapped button changes at once as
		// press feedback.
		animation = new AlphaAnimation(1, .5f);
		animation.setDuration(0);
		animation.setRepeatMode(Animation.REVERSE);

		off = (Offerta) getIntent().getExtras().get("offerta");

		// The icon shows the current database state: the unlike icon when the offer is already a
		// favourite.
		if (offertaPreferita()) preferito.setImageResource(R.drawable.icon_dettaglio_unlike);
		else preferito.setImageResource(R.drawable.icon_dettaglio_favourite);

		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);

		TextView titolo = new TextView(this);
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titolo.setLayoutParams(paramsImage);
		titolo.setText(off.getTitolo());
		titolo.setTypeface(font);
		titolo.setSingleLine();
		titolo.setEllipsize(TextUtils.TruncateAt.END);
		titolo.setTextSize(20f);
		titolo.setTextColor(Color.parseColor("#ffffff"));
		final ImageView immagine = (ImageView) findViewById(R.id.imageview);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(titolo, new ActionBar.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		final ProgressBar bar = (ProgressBar) findViewById(R.id.progressbar);

		Display display = getWindowManager().getDefaultDisplay();
		immagini = (PageCurlView) findViewById(R.id.image_dettaglio_offerta);
		immagini.bBlockTouchInput = true;
		// Both image views get a height of screen width + 100 px. For example, a 720x1280 portrait
		// screen gives 820; in landscape, 1380 > 720 - 30, so bloccoTotale is set on the curl
		// view.
		immagini.getLayoutParams().height = display.getWidth() + 100;
		immagine.getLayoutParams().height = display.getWidth() + 100;
		if (display.getWidth() + 100 > display.getHeight() - 30) immagini.bloccoTotale = true;

		mPages.clear();

		/** pagine segnaposto per inizializzare la vista */
		mPages.add(BitmapFactory.decodeResource(getResources(), R.drawable.darkdenim3));
		// Two identical placeholder pages are handed to the curl view before any download, and
		// mPages is then emptied so that only downloaded bitmaps count against size.
		mPages.add(BitmapFactory.decodeResource(getResources(), R.drawable.darkdenim3));
		immagini.setListBitmap(mPages, scroll, indicator);
		mPages.clear();

		// scarico le immagini dell'offerta
		try {
			// getFoto must be a JSON array string. If it fails to parse, the catch below only
			// prints the trace, leaving the placeholders and the progress bar on screen.
			final JSONArray ja = new JSONArray(off.getFoto());
			final int count = ja.length();
			size = count;
			// Zero images hides every image view. One image uses the plain ImageView instead of
			// the curl view; flag_share is set once the image or the pages that loaded are in.
			if (count == 0) {
				immagini.setVisibility(View.GONE);
				indicator.setVisibility(View.GONE);
				immagine.setVisibility(View.GONE);
				bar.setVisibility(View.GONE);
			} else if (count == 1) {
				immagini.setVisibility(View.GONE);
				indicator.setVisibility(View.GONE);
				// The loaded bitmap is also added to mPages so that sharing can use index 0.
				imageLoader.loadImage(ja.getString(0), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						immagine.setImageBitmap(loadedImage);
						bar.setVisibility(View.GONE);
						mPages.add(loadedImage);
						flag_share = true;
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						immagine.setVisibility(View.GONE);
						bar.setVisibility(View.GONE);
					}
				});
			} else {
				for (int i = 0; i < count; i++) {
					imageLoader.loadImage(ja.getString(i), new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (loadedImage != null) {
								// Each page is scaled to the curl view's width and height as they
								// are when that load finishes.
								Bitmap b = Bitmap.createScaledBitmap(loadedImage, immagini.getWidth(), immagini.getHeight(), true);
								mPages.add(b);
							} else {
								// A failed load lowers size.
								size = size - 1;
							}
							// The curl view and the indicator are set up only when the number
							// of pages equals the images still expected, after the last load,
							// done or failed. When size reaches 0, every image view and the
							// progress bar are hidden.
							if (mPages.size() == size) {
								// With count 3: if one load fails, size becomes 2, and when the
								// second page arrives the curl view is set up. If two fail, size
								// becomes 1 and the single ImageView shows mPages.get(0). If all
								// three fail, size reaches 0 and everything is hidden.
								if (size > 1) {
									bar.setVisibility(View.GONE);
									immagini.bBlockTouchInput = false;
									creaIndicator(indicator, mPages.size());
									immagini.setListBitmap(mPages, scroll, indicator);
									flag_share = true;
									immagini.bFlipping = true;
									immagini.bFlipRight = true;
									immagini.FlipAnimationStep();
									immagini.bFlipping = true;
									immagini.bFlipRight = false;
									immagini.FlipAnimationStep();
								} else if (size == 1) {
									immagini.setVisibility(View.GONE);
									indicator.setVisibility(View.GONE);
									immagine.setImageBitmap(mPages.get(0));
									bar.setVisibility(View.GONE);
									flag_share = true;
								} else if (size == 0) {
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
							// A failed load comes here, not to onLoadingComplete: handed on with
							// no bitmap.
							onLoadingComplete(imageUri, view, null);
						}
					});
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The only menu item is added in onCreateOptionsMenu with a title only, which gives it
		// item id 0, so this branch opens the single-item map.
		if (item.getItemId() == 0) {
			Intent intent = new Intent(context, SingleItemMapActivity.class);
			intent.putExtra("icon_marker", "marker_offerta");
			intent.putExtra("nome", off.getTitolo());
			intent.putExtra("indirizzo", off.getIndirizzo());
			intent.putExtra("lat", off.getLat());
			intent.putExtra("lon", off.getLng());
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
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
	public void onBackPressed() {
		// finish() is called without super.onBackPressed(), and the exit uses the left/right slide
		// transition.
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_email) {
			email.startAnimation(animation);
			// The press animation runs even when there is no email address; the chooser opens only
			// when getEmail() is not null.
			if (off.getEmail() != null) {
				Intent email = new Intent(Intent.ACTION_SEND);
				email.putExtra(Intent.EXTRA_EMAIL, new String[] { off.getEmail() });
				email.putExtra(Intent.EXTRA_SUBJECT, "oggetto");
				email.putExtra(Intent.EXTRA_TEXT, "");
				email.setType("text/html");
				startActivity(Intent.createChooser(email, "Invia l'email con..."));
			}
		} else if (v.getId() == R.id.button_telefono) {
			call.startAnimation(animation);
			// ACTION_CALL places the call directly instead of opening the dialer, which needs the
			// CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + off.getTelefono()));
			startActivity(intent);
		} else if (v.getId() == R.id.button_share && flag_share) {
			// With one page, index 0 is shared; with more than one, the curl view's mIndex picks
			// the page currently shown.
			int indice = 0;
			if (mPages.size() > 1) {
				indice = immagini.mIndex;
			}

			// Each share writes to the same file in the external storage root, deleting any old
			// copy first. If writing fails, the method returns before the animation and the
			// intent.
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/app.png");
			if (file.exists()) file.delete();
			try {
				FileOutputStream fOut = new FileOutputStream(file);
				mPages.get(indice).compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
				fOut.close();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			share.startAnimation(animation);
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			shareIntent.setType("image/png");
			startActivity(Intent.createChooser(shareIntent, "Condividi la tua foto tramite..."));
		} else if (v.getId() == R.id.button_favourite) {
			preferito.startAnimation(animation);
			Cursor cursor = sqlite.query("offerte_preferiti", null, "cod_offerta = ?", new String[] { off.getCodOfferta() }, null, null, null);
			// A row count of exactly one means the offer is a favourite and its row is deleted;
			// any other count inserts a new row.
			if (cursor.getCount() == 1) {
				sqlite.delete("offerte_preferiti", "cod_offerta =?", new String[] { off.getCodOfferta() });
				cursor.close();
				preferito.setImageResource(R.drawable.icon_dettaglio_favourite);
				Toast.makeText(context, "offereta eliminata dai preferiti", Toast.LENGTH_SHORT).show();
			} else {
				ContentValues values = new ContentValues();
				// The insert is wrapped in a transaction and marked successful before
				// endTransaction, so the row is committed.
				sqlite.beginTransaction();
				values.put("cod_offerta", off.getCodOfferta());
				values.put("tipologia", off.getTipologia());
				values.put("cod_inserzionista", off.getCodInserzionista());
				values.put("cod_categoria", off.getCodCategoria());
				values.put("titolo", off.getTitolo());
				values.put("descrizione", off.getDescrizione());
				values.put("sconto", off.getSconto());
				values.put("prezzo", off.getPrezzo());
				values.put("lat", off.getLat());
				values.put("lng", off.getLng());
				values.put("data", off.getData());
				values.put("data_timestamp", off.getDataTimestamp());
				values.put("regiona_sociale", off.getRagioneSociale());
				values.put("indirizzo", off.getIndirizzo());
				values.put("telefono", off.getTelefono());
				values.put("email", off.getEmail());
				values.put("foto", off.getFoto());
				values.put("logo", off.getLogo());
				sqlite.insert("offerte_preferiti", null, values);
				sqlite.setTransactionSuccessful();
				sqlite.endTransaction();
				cursor.close();
				preferito.setImageResource(R.drawable.icon_dettaglio_unlike);
				Toast.makeText(context, "offereta aggiunta nei preferiti", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Rebuilds the indicator with one 15x15 px dot per page and 2 px side margins; the first dot
	 * is filled and the rest are empty. For example, 3 pages give filled, empty, empty.
	 */
	private void creaIndicator(LinearLayout indicator, int size) {
		indicator.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView immagine = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
			params.leftMargin = 2;
			params.rightMargin = 2;
			immagine.setLayoutParams(params);
			if (i == 0) {
				immagine.setImageResource(R.drawable.pallino_pieno);
			} else {
				immagine.setImageResource(R.drawable.pallino_vuoto);
			}
			indicator.addView(immagine);
		}

	}

	/**
	 * Returns true only when exactly one row in offerte_preferiti has this cod_offerta, and closes
	 * the cursor on both paths.
	 */
	private boolean offertaPreferita() {
		Cursor cursor = sqlite.query("offerte_preferiti", null, "cod_offerta = ?", new String[] { off.getCodOfferta() }, null, null, null);
		if (cursor.getCount() == 1) {
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the DataBase helper created in onCreate, which also backs the sqlite handle used
		// by onClick.
		db.close();
	}
}
