/*
 * Covers the actions specific to MainActivity's sections: searching listings and stored offers,
 * the pharmacies map, the grid of downloaded issues, the editions archive with its downloads, and
 * the covers download. Menu and list helpers come from MenuTest and SchermateTest. radice follows
 * the app's storage root, so files can be planted or checked where the fragments look. Downloads
 * run as AsyncTasks on the serial executor, and attendiTask lets them and their posted results
 * finish before files are inspected. Endpoints in Util are static fields, swapped inside
 * try/finally so later tests see the originals.
 */
package it.lanlaria.occhismartphone;

import static it.lanlaria.occhismartphone.MenuTest.azione;
import static it.lanlaria.occhismartphone.MenuTest.clicca;
import static it.lanlaria.occhismartphone.MenuTest.contenuto;
import static it.lanlaria.occhismartphone.MenuTest.idle;
import static it.lanlaria.occhismartphone.MenuTest.preferenze;
import static it.lanlaria.occhismartphone.MenuTest.rispondi;
import static it.lanlaria.occhismartphone.MenuTest.trova;
import static it.lanlaria.occhismartphone.SchermateTest.aggiorna;
import static it.lanlaria.occhismartphone.SchermateTest.lista;
import static it.lanlaria.occhismartphone.SchermateTest.righe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.artifex.mupdflib.MuPDFActivity;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import fragment.FarmacieFragment;
import fragment.ScaricaFragment;
import fragment.SfogliaFragment;
import model.Farmacia;
import model.Inserzione;
import model.Util;
import server.StubServer;

/**
 * The sections' own actions: search, pharmacies map, downloaded issues, editions, covers.
 */
public class SezioniTest extends ProvaConServer {

	/** The storage root of SfogliaFragment, ScaricaFragment and DownloadTask. */
	private static File radice(Context context) {
		// If this choice differed from the fragments', planted files would land where the
		// fragments never look.
		return Util.ifSdMounted() ? context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) : context.getFilesDir();
	}

	private static File scrivi(File cartella, String nome) throws IOException {
		// mkdirs creates nested month folders first; the content is only a PDF header line, enough
		// for the file to exist and be listed.
		cartella.mkdirs();
		File file = new File(cartella, nome);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("%PDF-1.4".getBytes());
		}
		return file;
	}

	/** Waits until the AsyncTasks already queued on the serial executor have run, then runs the looper. */
	private static void attendiTask() {
		AtomicBoolean fatto = new AtomicBoolean();
		// The serial executor runs tasks in submission order, so this marker runs only after those
		// queued before it; idle then runs what they posted to the main looper.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> fatto.set(true));
		attendi(fatto::get);
		idle();
	}

	/** "Marzo_2024" for the month mesi months from now. */
	private static String mese(int mesi) {
		YearMonth m = YearMonth.now().plusMonths(mesi);
		String nome = m.getMonth().getDisplayName(TextStyle.FULL, Locale.ITALIAN);
		// The Italian month name is capitalised and joined to the year with an underscore.
		return Character.toUpperCase(nome.charAt(0)) + nome.substring(1) + "_" + m.getYear();
	}

	@Test
	public void cercaInserzioniEOfferte() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The offer search reads stored offers, so the five must be in the database before
		// searching.
		attendi(() -> android.database.DatabaseUtils.queryNumEntries(MainActivity.sqlite, "offerte") == 5);
		azione(activity, "Cerca");
		rispondi("cioccolato");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ListaInserzioniActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("cioccolato", intent.getStringExtra("cerca"));
		Activity cercati = Robolectric.buildActivity(ListaInserzioniActivity.class, intent).setup().get();
		ListView vista = lista(cercati);
		attendi(() -> righe(vista).getCount() > 0);
		assertEquals(1, righe(vista).getCount());
		// Adding the header count to the position skips the pull-to-refresh header and lands on
		// the first data row.
		assertEquals("Pasticceria Dolce Brenta", ((Inserzione) vista.getItemAtPosition(vista.getHeaderViewsCount())).getRagioneSociale());
		String indirizzo = Util.API_GET_INSERZIONI_BY_STRING;
		try {
			// a failed request, then a reply that is no JSON (a photo): the row goes, the list is told
			Util.API_GET_INSERZIONI_BY_STRING = server.getBase() + "/nessuna";
			aggiorna(cercati);
			Util.API_GET_INSERZIONI_BY_STRING = server.getBase() + "/files/ins-102-1.png";
			aggiorna(cercati);
			// After the failed request and the non-JSON reply only header and footer are counted:
			// the result row is gone.
			assertEquals(vista.getHeaderViewsCount() + vista.getFooterViewsCount(), vista.getCount());
		} finally {
			Util.API_GET_INSERZIONI_BY_STRING = indirizzo;
		}

		// on the offers the same search reads the stored offers (title, description, name), not expired
		clicca(activity, R.id.item_offerte);
		azione(activity, "Cerca");
		rispondi("cioccolato");
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ListaOfferteActivity.class.getName(), intent.getComponent().getClassName());
		ListView offerte = lista(Robolectric.buildActivity(ListaOfferteActivity.class, intent).setup().get());
		// Only 502 matches among the stored offers that have not expired.
		assertEquals(1, righe(offerte).getCount());
		assertEquals("502", ((Inserzione) offerte.getItemAtPosition(offerte.getHeaderViewsCount())).getCodOfferta());
		// A term matching no offer gives the no-results toast.
		Robolectric.buildActivity(ListaOfferteActivity.class, new Intent(activity, ListaOfferteActivity.class).putExtra("cerca", "Saldi")).setup();
		assertEquals("nessun risultato trovato", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mappaDelleFarmacie() {
		// lista is static; emptying it first keeps entries from an earlier test from satisfying
		// the wait at once.
		FarmacieFragment.lista.clear();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		clicca(activity, R.id.item_farmacie);
		attendi(() -> FarmacieFragment.lista.size() > 0);
		azione(activity, "Mappa");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MappaListaActivity.class.getName(), intent.getComponent().getClassName());
		ArrayList<?> farmacie = (ArrayList<?>) intent.getSerializableExtra("lista");
		assertEquals(3, farmacie.size());

		MappaListaActivity mappa = Robolectric.buildActivity(MappaListaActivity.class, intent).setup().get();
		// The map fragment is expected to show one child per pharmacy inside the LinearLayout that
		// trova returns; the second child's text and click must match the second pharmacy.
		ViewGroup marker = trova(mappa.getSupportFragmentManager().findFragmentById(R.id.mappa).getView(), LinearLayout.class, null);
		assertEquals(3, marker.getChildCount());
		Farmacia seconda = (Farmacia) farmacie.get(1);
		assertEquals(seconda.getRagioneSociale(), ((TextView) marker.getChildAt(1)).getText().toString());
		marker.getChildAt(1).performClick();
		intent = shadowOf(mappa).getNextStartedActivity();
		assertEquals(FarmaciaDettaglioActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(seconda.getRagioneSociale(), ((Farmacia) intent.getSerializableExtra("farmacia")).getRagioneSociale());
	}

	/** Native graphics, as the start command draws: the covers are decoded from their files. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void sfogliaApreINumeriScaricati() throws IOException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Plants a month folder under archivio holding a PDF and its _copertina.png, which the
		// grid should list as one issue.
		File pdf = scrivi(new File(radice(activity), "archivio/Marzo_2020"), "x.pdf");
		scrivi(pdf.getParentFile(), "x_copertina.png");
		clicca(activity, R.id.item_sfoglia);
		GridView griglia = (GridView) activity.findViewById(R.id.griglia);
		assertEquals(1, griglia.getCount());
		griglia.performItemClick(null, 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(pdf.getPath(), intent.getData().getPath());

		scrivi(new File(radice(activity), "archivio/Aprile_2020"), "y.pdf");
		// A new ResponseHandler's update must reload the grid from disk, which now holds two
		// months.
		new SfogliaFragment.ResponseHandler().update();
		assertEquals(2, griglia.getCount());
	}

	@Test
	public void archivioScaricaUnNumero() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		clicca(activity, R.id.item_sfoglia);
		azione(activity, "Archivio");
		assertTrue(contenuto(activity) instanceof ScaricaFragment);

		// zones are rows (title, covers, line), months are columns: Bassano has two issues, Marostica one
		TableLayout tabella = (TableLayout) activity.findViewById(R.id.tblLayout);
		// Each zone takes three rows (title, covers, line), so two zones give six children.
		attendi(() -> tabella.getChildCount() == 6);
		assertEquals("Occhi su Bassano", ((TextView) ((ViewGroup) tabella.getChildAt(0)).getChildAt(0)).getText().toString());
		assertEquals("Occhi su Marostica", ((TextView) ((ViewGroup) tabella.getChildAt(3)).getChildAt(0)).getText().toString());
		ViewGroup bassano = (ViewGroup) ((ViewGroup) tabella.getChildAt(1)).getChildAt(0);
		assertEquals(2, bassano.getChildCount());
		assertEquals(1, ((ViewGroup) ((ViewGroup) tabella.getChildAt(4)).getChildAt(0)).getChildCount());
		// Bassano's second cover is last month's issue, with its label using a space instead of
		// the underscore.
		assertEquals(mese(-1).replace('_', ' '), ((TextView) ((ViewGroup) bassano.getChildAt(1)).getChildAt(1)).getText().toString());

		String numero = mese(0);
		File cartella = new File(radice(activity), "archivio/" + numero);
		// The preference key is the target file's path: true while the download runs, false once
		// it ends.
		String chiave = new File(cartella, numero + "_e1.pdf").getPath();
		ImageView cella = trova(bassano.getChildAt(0), ImageView.class, null);
		cella.performClick();
		// The flag is true right after the click; waiting for it to turn false marks the end, and
		// attendiTask lets the remaining queued work finish.
		assertTrue(preferenze().getBoolean(chiave, false));
		attendi(() -> !preferenze().getBoolean(chiave, true));
		attendiTask();
		// More than 1024 bytes shows that the downloaded content was written, not just an empty
		// file.
		assertTrue(new File(chiave).length() > 1024);
		assertTrue(new File(cartella, numero + "_e1_copertina.png").length() > 0);
		assertTrue(cella.isClickable());
		assertFalse(preferenze().getBoolean(chiave, true));
		assertFalse(shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

		// back to the downloaded issues, which now list it
		azione(activity, "Scaricati");
		assertEquals(SfogliaFragment.class, contenuto(activity).getClass());
		assertEquals(1, ((GridView) activity.findViewById(R.id.griglia)).getCount());

		// the server's list changes to one issue: the refresh shows that one alone; then it fails, and the refresh still ends
		File dati = File.createTempFile("edizioni", ".json");
		dati.deleteOnExit();
		Files.write(dati.toPath(), "{\"edizioni\": [{\"_id\": \"e4\", \"zone\": \"Bassano\", \"mesi\": 0}]}".getBytes());
		StubServer altro = StubServer.start(0, dati.getPath());
		String edizioni = Util.API_GET_EDIZIONI;
		Util.API_GET_EDIZIONI = altro.getBase() + "/editions";
		try {
			azione(activity, "Archivio");
			TableLayout nuova = (TableLayout) activity.findViewById(R.id.tblLayout);
			attendi(() -> nuova.getChildCount() > 0);
			// With one zone, the table holds three rows.
			assertEquals(3, nuova.getChildCount());
			// Once the server is stopped, the next archive load fails; advancing the looper 600 ms
			// and waiting checks that the pull-to-refresh still stops.
			altro.stop();
			azione(activity, "Scaricati");
			azione(activity, "Archivio");
			PullToRefreshScrollView scorri = (PullToRefreshScrollView) activity.findViewById(R.id.sclView);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			attendi(() -> !scorri.isRefreshing());
		} finally {
			Util.API_GET_EDIZIONI = edizioni;
		}
		azione(activity, "Scaricati");

		// offline, the editions refresh answers a network error
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		azione(activity, "Archivio");
		attendi(() -> "errore di rete".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void facciaScaricaEMostraLeCopertine() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		clicca(activity, R.id.item_faccia);
		File copertine = new File(radice(activity), "copertine");
		// Waits until both cover files exist, then for the queued tasks to finish writing them.
		attendi(() -> copertine.list() != null && copertine.list().length == 2);
		attendiTask();
		assertTrue(new File(copertine, "e1.png").length() > 0);
		assertTrue(new File(copertine, "e2.png").length() > 0);
		NotificationManager notifiche = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 177 must end with the "Download complete" text and be the only notification
		// posted.
		attendi(() -> "Download complete".equals(String.valueOf(shadowOf(notifiche).getNotification(177).extras.getCharSequence(Notification.EXTRA_TEXT))));
		assertEquals(1, shadowOf(notifiche).size());

		// Reopening the section lists the two covers now on disk.
		clicca(activity, R.id.item_faccia);
		assertEquals(2, ((GridView) activity.findViewById(R.id.griglia)).getCount());
	}

}
