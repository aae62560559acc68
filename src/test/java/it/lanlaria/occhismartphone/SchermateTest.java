/*
 * Drives the listing and offer screens under Robolectric against the stub server from
 * ProvaConServer: category grid to list to detail, favourites, expired offers, photo paging and
 * refreshes that fail. Every activity is started through avvia, which holds the shared ImageLoader
 * paused during setup so photo loads begin only after the first layout. Asynchronous results are
 * awaited by polling with attendi. Tests that reach the offer screens first fill
 * MainActivity.sqlite with avviaConOfferte, because those screens read the stored offers. The
 * static helpers lista, righe, aggiorna and testo are also imported by SezioniTest.
 */
package it.lanlaria.occhismartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import adapter.InserzioniAdapter;

import fragment.OfferteFragment;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import model.Categoria;
import model.Inserzione;
import model.Offerta;
import model.PageCurlView;
import model.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Listings, offers and the photo pages of the detail screens.
 */
public class SchermateTest extends ProvaConServer {

	@Test
	public void categoriaInserzioniApreListaDettaglioEOfferta() {
		// avviaConOfferte waits for all five offers to be stored; the offer step at the end of
		// this test reads offer 501 back from MainActivity.sqlite.
		MainActivity main = avviaConOfferte();
		// another MainActivity showing the offers grid meanwhile leaves this grid on the listings
		MenuTest.clicca(avvia(MainActivity.class, new Intent()), R.id.item_offerte);
		// Food, drink, hospitality: the fourth button, category 4
		GridView griglia = (GridView) main.findViewById(R.id.griglia);
		// The grid is never laid out, so the test asks the adapter for the fourth cell directly
		// and clicks its category button.
		griglia.getAdapter().getView(3, null, griglia).findViewById(R.id.button_categoria).performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so each later call
		// returns the next started activity or null.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ListaInserzioniActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(4, ((Categoria) intent.getSerializableExtra("categoria")).getId());

		// GPS only, at the trattoria in Marostica: ranked from that fix, in km
		ShadowLocationManager posizione = shadowOf(main.getSystemService(LocationManager.class));
		// With the network provider off, the GPS fix is the only position the list can use, which
		// keeps the distances fixed.
		posizione.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLatitude(45.7461);
		gps.setLongitude(11.6564);
		posizione.setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		Activity elenco = avvia(ListaInserzioniActivity.class, intent);
		ListView lista = lista(elenco);
		// The rows come from the stub server in the background, so the test polls the wrapped
		// adapter until all three are there.
		attendi(() -> righe(lista).getCount() == 3);
		// an offers list opened meanwhile leaves this list its own rows
		avvia(ListaOfferteActivity.class, conCategoria(4));
		String[] attesi = { "Trattoria alle Mura", "Ristorante Al Ponte", "Pasticceria Dolce Brenta" };
		// Nearest first; the first place sits at the fix itself, hence 0.0 km.
		String[] distanze = { "0.0", "6.37", "8.72" };
		for (int i = 0; i < 3; i++) {
			View riga = righe(lista).getView(i, null, lista);
			assertEquals(attesi[i], testo(riga, R.id.text_titolo_inserzione));
			assertEquals("dista " + distanze[i] + " km", testo(riga, R.id.text_distanza_inserzione));
		}
		// a reused row given an item with no distance hides the distance it showed
		InserzioniAdapter due = new InserzioniAdapter(elenco, new ArrayList<Inserzione>(List.of((Inserzione) righe(lista).getItem(0), new Inserzione())), false, null, null, null, 0);
		assertEquals(View.GONE, due.getView(1, due.getView(0, null, lista), lista).findViewById(R.id.text_distanza_inserzione).getVisibility());
		// Position 2 counts the pull-to-refresh header at 0, so it picks the second data row, the
		// one whose detail screen is checked below.
		lista.performItemClick(null, 2, 0);
		intent = shadowOf(elenco).getNextStartedActivity();
		assertEquals(InserzioneDettaglioActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("101", ((Inserzione) intent.getSerializableExtra("inserzione")).getIdInserzionista());

		// an advertiser at 0,0 has no map item; the next one has it again
		avvia(InserzioneDettaglioActivity.class, new Intent().putExtra("inserzione", new Inserzione()));
		Activity dettaglio = avvia(InserzioneDettaglioActivity.class, intent);
		// clickAzione clicks the first action-bar item found in the decor view; the map screen
		// must be the next activity started.
		clickAzione(dettaglio);
		assertEquals(SingleItemMapActivity.class.getName(), shadowOf(dettaglio).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Ristorante Al Ponte", testo(dettaglio, R.id.text_nome_inserzionista));
		assertEquals("Cucina veneta tradizionale con vista sul Brenta", testo(dettaglio, R.id.text_descrizione_inserzionista));
		assertEquals("Via Ponte Vecchio 12\n36061 Bassano del Grappa (VI)", testo(dettaglio, R.id.text_indirizzo));
		assertEquals("0424 521234", testo(dettaglio, R.id.text_telefono));
		PageCurlView pagine = (PageCurlView) dettaglio.findViewById(R.id.image_dettaglio_offerta);
		// The test treats bBlockTouchInput turning false as the end of photo loading, then expects
		// one indicator dot per photo, two here.
		attendi(() -> !pagine.bBlockTouchInput);
		assertEquals(2, ((LinearLayout) dettaglio.findViewById(R.id.indicator)).getChildCount());

		// one more photo that fails: the two others still make the pages
		Inserzione ins = (Inserzione) intent.getSerializableExtra("inserzione");
		// piuUnaMancante appends a URL the stub server does not serve, so three photos are
		// requested and only two arrive.
		ins.setFoto(piuUnaMancante(ins.getFoto()));
		Activity senzaUna = avvia(InserzioneDettaglioActivity.class, new Intent().putExtra("inserzione", ins));
		attendi(() -> !((PageCurlView) senzaUna.findViewById(R.id.image_dettaglio_offerta)).bBlockTouchInput);
		assertEquals(2, ((LinearLayout) senzaUna.findViewById(R.id.indicator)).getChildCount());

		// a second offer of the advertiser: still one screen, the first offer's
		ContentValues seconda = new ContentValues();
		// Copies offer 501's row column by column and stores it again as 599, so the advertiser
		// has two stored offers.
		try (Cursor c = MainActivity.sqlite.query("offerte", null, "cod_offerta = '501'", null, null, null, null)) {
			c.moveToFirst();
			DatabaseUtils.cursorRowToContentValues(c, seconda);
		}
		seconda.put("cod_offerta", "599");
		MainActivity.sqlite.insert("offerte", null, seconda);
		dettaglio.findViewById(R.id.button_offerta).performClick();
		intent = shadowOf(dettaglio).getNextStartedActivity();
		assertEquals(OffertaDettaglioActivity.class.getName(), intent.getComponent().getClassName());
		Offerta offerta = (Offerta) intent.getSerializableExtra("offerta");
		assertEquals("501", offerta.getCodOfferta());
		// Exactly one detail screen is started: after the 501 intent the queue is empty.
		assertNull(shadowOf(dettaglio).getNextStartedActivity());
		// Delta 0 means the carried offer must keep the stored coordinates exactly.
		try (Cursor c = MainActivity.sqlite.rawQuery("SELECT lat, lng FROM offerte WHERE cod_offerta = '501'", null)) {
			assertTrue(c.moveToFirst());
			assertEquals(c.getDouble(0), offerta.getLat(), 0);
			assertEquals(c.getDouble(1), offerta.getLng(), 0);
		}
	}

	@Test
	public void categoriaOfferteApreListaDettaglioEPreferito() {
		MainActivity main = avviaConOfferte();
		main.findViewById(R.id.item_offerte).performClick();
		// Idling the main looper lets the fragment transaction commit before the content frame is
		// inspected.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(OfferteFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
		GridView griglia = (GridView) main.findViewById(R.id.griglia);
		griglia.getAdapter().getView(3, null, griglia).findViewById(R.id.button_categoria).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ListaOfferteActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(4, ((Categoria) intent.getSerializableExtra("categoria")).getId());

		// category 4: offers 501 and 502 (this one expires tomorrow)
		Activity elenco = avvia(ListaOfferteActivity.class, intent);
		ListView lista = lista(elenco);
		// The offers list reads the database, so both rows are expected right after setup, with no
		// polling.
		assertEquals(2, righe(lista).getCount());
		assertEquals("Menu degustazione", testo(righe(lista).getView(0, null, lista), R.id.text_titolo_inserzione));
		assertEquals("Colomba al cioccolato", testo(righe(lista).getView(1, null, lista), R.id.text_titolo_inserzione));
		// Position 2 again skips the header and selects the second offer, 502.
		lista.performItemClick(null, 2, 0);
		intent = shadowOf(elenco).getNextStartedActivity();
		assertEquals(OffertaDettaglioActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("502", ((Offerta) intent.getSerializableExtra("offerta")).getCodOfferta());

		Activity dettaglio = avvia(OffertaDettaglioActivity.class, intent);
		// its one photo goes into the plain image view
		attendi(() -> dettaglio.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		// Each click toggles the favourite: the first stores one row for 502, the second removes
		// it.
		dettaglio.findViewById(R.id.button_favourite).performClick();
		assertEquals(1, preferiti("502"));
		dettaglio.findViewById(R.id.button_favourite).performClick();
		assertEquals(0, preferiti("502"));
	}

	@Test
	public void offerteScaduteEscluseELogoCambiaPreferito() {
		avviaConOfferte();
		// category 6 holds only the expired offer 503
		assertEquals(1, DatabaseUtils.queryNumEntries(MainActivity.sqlite, "offerte", "cod_categoria = ?", new String[] { "6" }));
		Activity moda = avvia(ListaOfferteActivity.class, conCategoria(6));
		assertEquals(0, righe(lista(moda)).getCount());
		assertEquals("nessun risultato trovato", ShadowToast.getTextOfLatestToast());

		ListView lista = lista(avvia(ListaOfferteActivity.class, conCategoria(4)));
		View riga = righe(lista).getView(0, null, lista);
		String cod = ((Inserzione) righe(lista).getItem(0)).getCodOfferta();
		// Clicking the row's image toggles the favourite from the list itself; the stored row
		// records tipologia "sconto" and the immagine_preferiti view follows the state.
		riga.findViewById(R.id.imagine_lista).performClick();
		assertEquals(1, preferiti(cod));
		assertEquals("sconto", DatabaseUtils.stringForQuery(MainActivity.sqlite, "SELECT tipologia FROM offerte_preferiti WHERE cod_offerta = ?", new String[] { cod }));
		assertEquals(View.VISIBLE, riga.findViewById(R.id.immagine_preferiti).getVisibility());
		riga.findViewById(R.id.imagine_lista).performClick();
		assertEquals(0, preferiti(cod));
		assertEquals(View.GONE, riga.findViewById(R.id.immagine_preferiti).getVisibility());
	}

	@Test
	public void swipeGiraPaginaEIndicatore() throws Exception {
		// Reads the stub server's offers feed directly, to build an Offerta with the first offer's
		// two photos without going through the database.
		JSONArray offerte = new JSONArray(new String(new URL(server.getBase() + "/offers").openStream().readAllBytes(), StandardCharsets.UTF_8));
		JSONObject json = offerte.getJSONObject(0);
		Offerta offerta = new Offerta();
		offerta.setCodOfferta(json.getString("CodOfferta"));
		offerta.setTitolo(json.getString("TitoloOfferta"));
		offerta.setFoto(json.getString("Photos"));
		assertEquals(2, new JSONArray(offerta.getFoto()).length());
		Intent intent = new Intent().putExtra("offerta", offerta);
		Activity dettaglio = avvia(OffertaDettaglioActivity.class, intent);
		PageCurlView pagine = (PageCurlView) dettaglio.findViewById(R.id.image_dettaglio_offerta);
		LinearLayout indicatore = (LinearLayout) dettaglio.findViewById(R.id.indicator);
		attendi(() -> !pagine.bBlockTouchInput);
		assertEquals(0, pagine.mIndex);
		assertPieno(indicatore, 0);

		// A leftward drag from x 300 to x 50 turns one page forward: mIndex goes from 0 to 1 and
		// the filled dot moves to the second.
		trascina(pagine, 300, 100, 50, 100);
		assertEquals(1, pagine.mIndex);
		assertPieno(indicatore, 1);
		// Sharing is expected to go through the system chooser.
		dettaglio.findViewById(R.id.button_share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(dettaglio).getNextStartedActivity().getAction());

		// one more photo that fails: the two others still make the pages
		offerta.setFoto(piuUnaMancante(offerta.getFoto()));
		Activity senzaUna = avvia(OffertaDettaglioActivity.class, new Intent().putExtra("offerta", offerta));
		attendi(() -> !((PageCurlView) senzaUna.findViewById(R.id.image_dettaglio_offerta)).bBlockTouchInput);
		assertEquals(2, ((LinearLayout) senzaUna.findViewById(R.id.indicator)).getChildCount());
	}

	@Test
	public void elencoSenzaRispostaValidaFermaIlRefresh() {
		Activity elenco = avvia(ListaInserzioniActivity.class, conCategoria(4));
		ListView lista = lista(elenco);
		attendi(() -> righe(lista).getCount() == 3);
		// The endpoint is a static field; it is swapped for this test and restored in finally so
		// later tests reach the normal stub path.
		String indirizzo = Util.API_GET_INSERZIONI_BY_COD;
		try {
			// a failed request, then a reply that is no JSON (a photo): the rows go, the list is told
			Util.API_GET_INSERZIONI_BY_COD = server.getBase() + "/nessuna";
			aggiorna(elenco);
			Util.API_GET_INSERZIONI_BY_COD = server.getBase() + "/files/ins-101-1.png";
			aggiorna(elenco);
			// Only header and footer remain in the count: after the bad replies the data adapter
			// is empty.
			assertEquals(lista.getHeaderViewsCount() + lista.getFooterViewsCount(), lista.getCount());
		} finally {
			Util.API_GET_INSERZIONI_BY_COD = indirizzo;
		}
	}

	/** Starts the list's refresh and waits for it to end. */
	static void aggiorna(Activity elenco) {
		PullToRefreshListView lista = (PullToRefreshListView) elenco.findViewById(R.id.lista);
		// Waiting on isRefreshing lets the caller continue only after the activity has handled the
		// reply and ended the refresh.
		lista.setRefreshing(true);
		attendi(() -> !lista.isRefreshing());
	}

	/** The photos' JSON text with one more URL, one that the stub server does not serve. */
	static String piuUnaMancante(String foto) {
		// Cuts at the last ']' and closes the array again, e.g. ["a","b"] becomes
		// ["a","b","<base>/files/mancante.png"]; text without ']' gives lastIndexOf -1 and
		// substring throws.
		return foto.substring(0, foto.lastIndexOf(']')) + ",\"" + server.getBase() + "/files/mancante.png\"]";
	}

	/** MainActivity started, once GetOfferte has stored the server's offers. */
	static MainActivity avviaConOfferte() {
		MainActivity main = avvia(MainActivity.class, new Intent());
		// Five is the number of offers the stub server serves; the wait covers GetOfferte's
		// background store.
		attendi(() -> DatabaseUtils.queryNumEntries(MainActivity.sqlite, "offerte") == 5);
		return main;
	}

	private static Intent conCategoria(int id) {
		Intent intent = new Intent();
		// An unknown id leaves the intent without the extra; if two categories shared an id, the
		// last one would win.
		for (Categoria c : Util.getCategorie())
			if (c.getId() == id)
				intent.putExtra("categoria", c);
		return intent;
	}

	private static long preferiti(String cod) {
		return DatabaseUtils.queryNumEntries(MainActivity.sqlite, "offerte_preferiti", "cod_offerta = ?", new String[] { cod });
	}

	private static void assertPieno(LinearLayout indicatore, int pieno) {
		assertEquals(2, indicatore.getChildCount());
		for (int i = 0; i < 2; i++) {
			// Each dot is identified by the resource its drawable was created from: only the dot
			// at index pieno may be pallino_pieno.
			int res = shadowOf(((ImageView) indicatore.getChildAt(i)).getDrawable()).getCreatedFromResId();
			assertEquals(i == pieno, res == R.drawable.pallino_pieno);
		}
	}

	/** Down at the first point, one move and up at the second. */
	static void trascina(View view, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		// All three events share downTime t, with event times 50 ms apart; idling afterwards runs
		// whatever the view posted in response.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, y2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds and shows the activity; the photo loads wait for its first layout, as on a device
	 * (setup() runs the posted tasks between the lifecycle steps, before the layout).
	 */
	static <T extends Activity> T avvia(Class<T> classe, Intent intent) {
		ImageLoader loader = ImageLoader.getInstance();
		// The loader is a process-wide singleton, initialised once and then reused by every later
		// call.
		if (!loader.isInited())
			loader.init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		// While paused, the loader holds back new display tasks; resume in finally releases them
		// even if setup throws, so a failed start does not leave later tests paused.
		loader.pause();
		try {
			return Robolectric.buildActivity(classe, intent).setup().get();
		} finally {
			loader.resume();
		}
	}

	static ListView lista(Activity activity) {
		// getRefreshableView yields the inner ListView, which holds both the rows and the header.
		return ((PullToRefreshListView) activity.findViewById(R.id.lista)).getRefreshableView();
	}

	/** The list's own rows, without the pull-to-refresh header. */
	static ListAdapter righe(ListView lista) {
		// The cast holds because ListView wraps its adapter in a HeaderViewListAdapter when
		// headers or footers exist, as they do in the pull-to-refresh list.
		return ((HeaderViewListAdapter) lista.getAdapter()).getWrappedAdapter();
	}

	static String testo(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String testo(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Clicks the action bar's item (the map). */
	static void clickAzione(Activity activity) {
		View item = cerca(activity.getWindow().getDecorView());
		assertTrue(item != null);
		item.performClick();
	}

	private static View cerca(View view) {
		// Depth-first search by simple class name; it returns the first ActionMenuItemView found,
		// or null when none is shown, which clickAzione turns into a failure.
		if (view.getClass().getSimpleName().equals("ActionMenuItemView"))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View v = cerca(((ViewGroup) view).getChildAt(i));
				if (v != null)
					return v;
			}
		return null;
	}

}
