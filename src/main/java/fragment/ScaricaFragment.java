/*
 * Loads the list of magazine issues from a server, shows their covers in one horizontally
 * scrolling row per zone, and on a tap either opens an issue's PDF or starts downloading it. A
 * pull to refresh, fired automatically half a second after the view is built, runs GetEdizioni.
 * Its onPostExecute parses the JSON array into Numero objects, refills the static lists and calls
 * createView. Each cover's ImageView and ProgressWheel are stored in static maps under the issue's
 * local PDF path. That same string is a SharedPreferences flag marking a download in progress: the
 * click handler sets it and BarHandler clears it at 100 percent.
 */
package fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdflib.MuPDFActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.todddavies.components.progressbar.ProgressWheel;

import it.lanlaria.occhismartphone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import model.CustomHorizontalScrollView;
import model.Numero;
import model.Util;
import model.XMLParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.DownloadTask;

public class ScaricaFragment extends Fragment {

	/**
	 * Static so BarHandler can reach it; while it is null, meaning onCreateView has not run,
	 * BarHandler ignores every message.
	 */
	private static Context context;
	private static TableLayout tblLayout;
	private static PullToRefreshScrollView scrollView;
	/**
	 * All issues from the last successful parse; createView looks up one cell at a time in this
	 * list.
	 */
	private static ArrayList<Numero> lista = new ArrayList<Numero>();
	/**
	 * Distinct zones in order of first appearance; each becomes one row of covers.
	 */
	private static ArrayList<String> nomi = new ArrayList<String>();
	/**
	 * Distinct months in order of first appearance; createView tries them as columns for each
	 * zone.
	 */
	private static ArrayList<String> mesi = new ArrayList<String>();
	private static ArrayList<ProgressBar> barre = new ArrayList<ProgressBar>();

	private static Typeface font; // font usati nel layout
	/**
	 * Local PDF path (path plus file name) to that cover's progress wheel, refilled by createView
	 * and read by BarHandler with message.obj as the key.
	 */
	private static Map<String, ProgressWheel> mappa;
	private static Map<String, ImageView> mappa_immagini;
	private static SharedPreferences share;

	private static View view;

	/**
	 * Set on the first touch of any row: true when the row's content is wider than the screen, so
	 * the pull effect moves the child instead of the scroll view.
	 */
	private static boolean isScroll;
	/**
	 * Cleared by that first touch and set again in onCreateView, so the width test runs once per
	 * created view and its result applies to every row.
	 */
	private boolean firstCreate = true;

	private ImageLoader imageLoader;
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.scarica_layout, container, false);
		context = getActivity();
		// New maps on each creation, so wheels and images from an earlier view are dropped and
		// only the ones createView adds next can be updated.
		mappa = new HashMap<String, ProgressWheel>();
		mappa_immagini = new HashMap<String, ImageView>();
		share = PreferenceManager.getDefaultSharedPreferences(context);

		scrollView = (PullToRefreshScrollView) view.findViewById(R.id.sclView);
		firstCreate = true;
		imageLoader = ImageLoader.getInstance();

		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Transparent placeholder while loading, for an empty URI and on failure; covers are
		// cached in memory and on disk, and the rounded displayer uses radius 0, so corners stay
		// square.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(android.R.color.transparent)
				.showImageForEmptyUri(android.R.color.transparent)
				.showImageOnFail(android.R.color.transparent).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		font = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Light.ttf");
		tblLayout = (TableLayout) view.findViewById(R.id.tblLayout);

		File mediaStorageDir;
		// Archive root is the external pictures directory when Util.ifSdMounted reports a card,
		// otherwise internal storage; GetEdizioni builds each issue's folder under the same root,
		// so the two choices must stay in step.
		if (Util.ifSdMounted()) {
			mediaStorageDir = new File(getActivity().getExternalFilesDir(
					Environment.DIRECTORY_PICTURES)
					+ "/archivio/");
		} else {
			mediaStorageDir = new File(getActivity().getFilesDir()
					+ "/archivio/");
		}

		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdirs();
		}

		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				if (Util.isOnline(ScaricaFragment.context)) {

					// From Honeycomb on, plain execute runs tasks one at a time on a shared serial
					// executor; the thread pool lets the fetch run alongside other tasks, such as
					// a DownloadTask.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

						new GetEdizioni().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, "");

					} else {

						new GetEdizioni().execute("");
					}
				} else {
					scrollView.onRefreshComplete();
					// Offline, every preference is removed, including the in-progress flags, so no
					// cover will show as downloading at the next rebuild.
					share.edit().clear()
					.commit();
					Toast.makeText(ScaricaFragment.context, "errore di rete",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Turning on the refresh indicator after 500 ms goes through the listener above, which
		// starts the first load without any gesture from the user.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.setRefreshing(true);
			}
		}, 500);

		return view;
	}

	/**
	 * Rebuilds the whole table from lista, nomi and mesi; the activity check skips the work when
	 * the fetch finishes after the fragment has been detached.
	 */
	protected void createView() {

		if (getActivity() != null) {

			tblLayout.removeAllViews();

			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();

			int width = display.getWidth();
			int height = display.getHeight();

			// Smallest value from 140 up that divides height minus 30 exactly; for a height of
			// 800, 770 is not a multiple of 140, and the loop stops at 154 because 770 = 5 × 154.
			int altezza = 140;

			while ((height - 30) % altezza != 0) {

				altezza += 1;
			}

			int numRow = nomi.size();
			int numCol = mesi.size();

			// Each zone adds three children to the table: a title row, a horizontal scroller
			// holding its covers, and a one-pixel separator line.
			for (int i = 0; i < numRow; i++) {

				 final CustomHorizontalScrollView HSV = new
				 CustomHorizontalScrollView(
				 context);
				HSV.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				HSV.setHorizontalScrollBarEnabled(false);
				HSV.setDrawingCacheBackgroundColor(Color.parseColor("#000000"));
				HSV.setDrawingCacheEnabled(false);

				final TableRow tbrow1 = new TableRow(context);
				tbrow1.setLayoutParams(new ViewGroup.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT));

				android.widget.TableRow.LayoutParams tbParams = new TableRow.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				tbParams.setMargins(20, 20, 0, 0);

				TextView citta = new TextView(context);
				citta.setLayoutParams(tbParams);
				citta.setText("Occhi su " + nomi.get(i));
				citta.setTypeface(font);
				citta.setTextColor(Color.parseColor("#ffffff"));
				citta.setTextSize(25);
				tbrow1.addView(citta);
				tblLayout.addView(tbrow1);

				final TableRow tbrow = new TableRow(context);
				tbrow.setLayoutParams(new TableRow.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT));

				for (int j = 0; j < numCol; j++) {

					// A zone and month pair with no issue adds no cell, so later covers in that
					// row move left instead of leaving a gap.
					Numero numero = getNumeroByInfo(nomi.get(i), mesi.get(j));

					if (numero != null) {

						LinearLayout LL = new LinearLayout(context);
						LL.setOrientation(LinearLayout.VERTICAL);
						LL.setPadding(20, 20, 20, 20);

						// Fixed 150 × 208 pixel size, shared by the cover container and the image
						// inside it.
						LinearLayout.LayoutParams LLParams = new LinearLayout.LayoutParams(
								150, 208);

						RelativeLayout rr = new RelativeLayout(getActivity());
						rr.setLayoutParams(LLParams);

						final ImageView imageView = new ImageView(getActivity());
						imageView.setBackgroundResource(R.drawable.darkdenim3);
						imageView.setLayoutParams(LLParams);
						imageView.setId(j + i);
						imageLoader.displayImage(numero.getImageUrl(),
								imageView, options);
						// The full local path of the PDF is the key shared by both maps, the
						// preference flag and the BarHandler messages.
						mappa_immagini.put(numero.getPath()
								+ numero.getNomeFile(), imageView);
						rr.addView(imageView);

						final ProgressWheel barra = new ProgressWheel(getActivity(),
								null);
						RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
								130, 130);
						layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT,
								RelativeLayout.TRUE);
						barra.setLayoutParams(layoutParams2);
						// Wheel stays hidden until a download is flagged below or BarHandler
						// reports progress.
						barra.setVisibility(View.GONE);

						barra.setTextColor(Color.WHITE);
						barra.resetCount();
						barra.spin();
						barra.setBarColor(Color.parseColor("#1E90FF"));

						rr.addView(barra);
						mappa.put(numero.getPath() + numero.getNomeFile(), barra);

						LL.addView(rr);
						TextView titolo = new TextView(context);
						titolo.setLayoutParams(new ViewGroup.LayoutParams(180,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						titolo.setText(numero.getMese() + " "
								+ numero.getAnno());
						titolo.setTextColor(Color.parseColor("#ffffff"));
						titolo.setTextSize(15);
						titolo.setTypeface(font);
						titolo.setPadding(0, 15, 0, 5);
						LL.addView(titolo);
						tbrow.addView(LL);

						imageView.setOnClickListener(handleOnClick(imageView,
								j, numero, barra));

						// A set flag means a download was started and has not reached 100 percent;
						// the cover is dimmed, locked and shows its wheel. The version test is
						// there because View.setAlpha(float) exists only from Honeycomb on.
						if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								&& share.getBoolean(numero.getPath()
										+ numero.getNomeFile(), false)) {
							imageView.setAlpha(0.3f);
							imageView.setClickable(false);
							barra.setVisibility(View.VISIBLE);
							Log.i("numero.getPath()+numero.getNomeFile()",
									"click "
											+ Boolean.toString(share.getBoolean(
													numero.getPath()
															+ numero.getNomeFile(),
													false)));
						}

						File npdf = new File(numero.getPath()
								+ numero.getNomeFile());

						// This file check runs after the flag check and sets the final alpha: a
						// present file with no flag is fully opaque; a present file with a flag
						// stays locked at 0.5; a missing file is dimmed to 0.5 but stays
						// clickable, so a tap starts the download.
						if (npdf.exists()) {

							if (!share.getBoolean(
									numero.getPath() + numero.getNomeFile(),
									false)) {

								imageView.setAlpha(1.0f);

							} else {

								imageView.setAlpha(0.5f);
								imageView.setClickable(false);
							}
						} else {
							imageView.setAlpha(0.5f);
						}

					}
				}

				HSV.addView(tbrow);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// Returns false, so the scroller still does its normal scrolling; the listener
					// only adds the pull offsets and the snapping on release.
					HSV.setOnTouchListener(new View.OnTouchListener() { // crea
																	// l'effetto
																	// elastico
																	// dello
																	// scrollview
																	// orizzontale

								float oldX = -1;
								boolean pull = false;
								boolean pullLeft = false;
								int scroll = 0;
	
								@Override
								public boolean onTouch(View v, MotionEvent event) {
	
									// When the content width equals the screen width, neither
									// branch runs and the decision waits for a later touch.
									if (HSV.getChildAt(0).getWidth() < width
											&& firstCreate == true) {
										isScroll = false;
										firstCreate = false;
									} else if (HSV.getChildAt(0).getWidth() > width
											&& firstCreate == true) {
										isScroll = true;
										firstCreate = false;
									}
	
									// On release, any pull offset is undone, then the scroll
									// position snaps to the nearest multiple of width / 170. With
									// a width of 1080 a step is about 6.35 px; scrollX 100 gives
									// 15.75 steps, the fraction is over 0.5, and it scrolls to 16
									// steps, that is 101 px.
									if (event.getAction() == MotionEvent.ACTION_UP) {
										oldX = -1;

										if (pull) {
											pull = false;
	
											if (isScroll) {
												HSV.getChildAt(0).setLeft(0);
											} else {
												HSV.setLeft(0);
											}
	
											scroll = 0;
	
										} else if (pullLeft) {
											pullLeft = false;

											if (isScroll) {
												HSV.getChildAt(0).setPadding(0,
														0, 0, 0);
											} else {
												// In the non-scroll case the right padding takes the
												// accumulated pull value before scroll is reset to
												// 0.
												HSV.setPadding(0, 0, scroll, 0);
											}

											scroll = 0;
	
										}
	
										float currentPosition = HSV.getScrollX();
										float pagesCount = 170.0f;
										float pageLengthInPx = width
												/ pagesCount;
										float currentPage = currentPosition
												/ pageLengthInPx;
	
										boolean isBehindHalfScreen = currentPage
												- (int) currentPage > 0.5;
										float edgePosition;
	
										if (isBehindHalfScreen) {
											edgePosition = (int) (1 + currentPage)
													* pageLengthInPx;
										} else {
											edgePosition = ((int) currentPage)
													* pageLengthInPx;
										}

										HSV.scrollTo((int) edgePosition, 0);

									} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
										if (oldX == -1) {
											oldX = event.getX();

										} else if (event.getX() > oldX) {

											oldX = event.getX();
	
											if (HSV.getScrollX() == 0) {
												scroll = scroll + 5;
												pull = true;
	
												if (isScroll) {
													HSV.getChildAt(0).setLeft(
															scroll);
												}
											}
	
										} else {
											oldX = event.getX();
	
											if (pull) {
												if (scroll > 0) {
													scroll = scroll - 50;
													if (isScroll) {
														HSV.getChildAt(0)
																.setLeft(scroll);
													}
												} else {
													pull = false;
													HSV.getChildAt(0).setLeft(0);

													scroll = 0;
												}
	
											}
	
											// Largest reachable scroll position: content width
											// minus viewport width. Reaching it while moving left
											// grows a right padding by 5 px per event.
											int maxScrollX = HSV.getChildAt(0)
													.getMeasuredWidth()
													- HSV.getMeasuredWidth();
	
											if (HSV.getScrollX() == maxScrollX) {
												scroll = scroll + 5;
												pullLeft = true;
	
												if (isScroll) {
													HSV.getChildAt(0)
															.setPadding(0, 0,
																	scroll, 0);
												}
											}
										}
									}
	
									return false;
								}
								});

				}

				tblLayout.addView(HSV);

				LinearLayout riga = new LinearLayout(context);
				riga.setLayoutParams(new android.view.ViewGroup.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1));
				riga.setBackgroundColor(context.getResources().getColor(
						R.color.color_descrizione));

				tblLayout.addView(riga);

			}
		}

	}

	/**
	 * Tapping an existing PDF opens it in MuPDFActivity with the local path as data. Otherwise the
	 * image is locked against a second download, and the flag is committed before DownloadTask
	 * starts, so a rebuild during the download shows the cover as busy.
	 */
	View.OnClickListener handleOnClick(final ImageView image, final int i,
			final Numero numero, final ProgressWheel barra) {
		return new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				File pdfFile = new File(numero.getPath() + numero.getNomeFile());

				if (pdfFile.exists()) {

					Uri path = Uri.parse(numero.getPath()
							+ numero.getNomeFile());
					Intent intent = new Intent(context, MuPDFActivity.class);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(path);
					context.startActivity(intent);
				} else {


					image.setClickable(false);
					SharedPreferences.Editor preferenceEditor = share.edit();
					preferenceEditor.putBoolean(
							numero.getPath() + numero.getNomeFile(), true);
					preferenceEditor.commit();
					new DownloadTask(context, barra, new SfogliaFragment.ResponseHandler(),
							image).execute(numero);
				}
			}
		};
	}

	/**
	 * Linear scan; the first issue with matching zone and month wins, and null means no issue for
	 * that pair.
	 */
	private Numero getNumeroByInfo(String zona, String mese) {
		for (Numero n : ScaricaFragment.lista) {
			if (n.getZona().equals(zona) && n.getMese().equals(mese)) {
				return n;
			}

		}
		return null;
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading; the static
	 * synchronized list keeps the seen URIs for the whole process, across fragment instances.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Download progress messages carry the map key in obj, the wheel value in arg1 and the
	 * percentage text in arg2; for example, arg2 = 42 shows "42 %". At 100 the cover is restored
	 * and its flag is cleared.
	 */
	public static class BarHandler extends Handler {

		public void handleMessage(Message message) {

			if (ScaricaFragment.context != null) {
				ProgressWheel bar = mappa.get(message.obj);
				// The image is looked up with the same key as the wheel; createView always fills
				// both maps together, so a found wheel means a found image.
				ImageView img = mappa_immagini.get(message.obj);

				if (bar != null) {

					bar.setVisibility(View.VISIBLE);
					bar.setText(message.arg2 + " " + "%");
					bar.setProgress(message.arg1);

					if (message.arg2 == 100) {
						bar.setVisibility(View.GONE);
						bar.resetCount();
						 Log.i("immagine", message.obj.toString());

						img.setClickable(true);
						img.setAlpha(1.0f);

						SharedPreferences.Editor preferenceEditor = share.edit();
						// The flag is written as false rather than removed; createView treats
						// false the same as a missing key.
						preferenceEditor.putBoolean((String) message.obj,
								false);
						preferenceEditor.commit();
					}
				}
			}
		}
	}

	/*
	 * classe asincrona per prendere i dati dell'app dal server
	 */

	private class GetEdizioni extends AsyncTask<String, Void, String> {

		/**
		 * The string parameter is ignored; the response comes from the fixed Util.API_GET_EDIZIONI
		 * address.
		 */
		@Override
		protected String doInBackground(String... params) { // qui sono
															// effettuate le
															// transazioni sul
															// background
			XMLParser xml = new XMLParser();
			return xml.getXmlFromUrlEdizioni(Util.API_GET_EDIZIONI);
		}

		@Override
		protected void onPostExecute(String xmlStr) {
			super.onPostExecute(xmlStr); // qui si effettuano le operazioni sul thread principale dopo aver popolato i dati in background

			// A null or empty response skips parsing, so the previous lists stay and the table is
			// not rebuilt.
			if (xmlStr != null) {

				if (!xmlStr.equals("")) {

					try {

						JSONArray ja = new JSONArray(xmlStr);
						// Each load replaces the issues, zones and months of the previous one.
						lista.clear();
						nomi.clear();
						mesi.clear();
						// Every field is optional; a missing key leaves that Numero property
						// unset. Duplicate zones and months are skipped, so the response order
						// fixes the order of rows and columns.
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							Numero numero = new Numero();

							if (jo.has("zone")) {

								numero.setZona(jo.getString("zone"));
								if (!nomi.contains(jo.getString("zone"))) {
									nomi.add(jo.getString("zone"));
								}

							}
							if (jo.has("year")) {
								numero.setAnno(jo.getString("year"));

							}
							if (jo.has("month")) {
								numero.setMese(jo.getString("month"));
								if (!mesi.contains(jo.getString("month"))) {
									mesi.add(jo.getString("month"));
								}

							}
							if (jo.has("_id")) {
								numero.setId(jo.getString("_id"));

							}
							if (jo.has("cover_url")) {
								numero.setImageUrl(jo.getString("cover_url"));

							}
							if (jo.has("pdf_url")) {
								numero.setFileUrl(jo.getString("pdf_url"));
								// File name is month_year_ followed by the last path segment of
								// pdf_url; month M, year A and pdf_url ending in /x.pdf give
								// M_A_x.pdf in folder archivio/M_A/ under the archive root, which
								// is the key used everywhere above.
								numero.setNomeFile(numero.getMese()
										+ "_"
										+ numero.getAnno()
										+ "_"
										+ jo.getString("pdf_url")
												.substring(
														jo.getString("pdf_url")
																.lastIndexOf("/") + 1));
								String path = "";
								if (Util.ifSdMounted()) {
									path = context
											.getExternalFilesDir(
													Environment.DIRECTORY_PICTURES)
											+ "/archivio/"
											+ numero.getMese()
											+ "_"
											+ numero.getAnno() + "/";
								} else {
									path = context.getFilesDir() + "/archivio/"
											+ numero.getMese() + "_"
											+ numero.getAnno() + "/";
								}

								numero.setPath(path);

							}

							// One-based position of the issue in the response.
							numero.setIdNotifica(i + 1);
							lista.add(numero);

						}
						// The view is rebuilt only after the whole array is parsed; a
						// JSONException midway leaves the lists partly refilled and the old table
						// in place.
						createView();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
			// Completed on a failed or unreadable fetch too, so the indicator stops.
			scrollView.onRefreshComplete();
		}
	}

}
