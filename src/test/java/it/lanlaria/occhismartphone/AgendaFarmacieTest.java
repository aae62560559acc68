/*
 * Robolectric tests that drive the agenda and pharmacy screens against the stub server. Each test
 * starts an activity, waits with attendi for asynchronous loads, then follows the recorded next
 * intent by starting that activity by hand. The agenda tests cover the cosa/dove picker wheels,
 * the extras of the EventiActivity intent, event list and detail, event times, and how long the
 * connectivity receiver lives. The pharmacy tests cover the nearby list, detail with photo pages,
 * the map marker, and the network-error toast. Private helpers turn the picker wheel by dragging,
 * collect the agenda's receivers and read the texts the screens show.
 */
package it.lanlaria.occhismartphone;

import static it.lanlaria.occhismartphone.MenuTest.clicca;
import static it.lanlaria.occhismartphone.MenuTest.contenuto;
import static it.lanlaria.occhismartphone.SchermateTest.avvia;
import static it.lanlaria.occhismartphone.SchermateTest.clickAzione;
import static it.lanlaria.occhismartphone.SchermateTest.lista;
import static it.lanlaria.occhismartphone.SchermateTest.piuUnaMancante;
import static it.lanlaria.occhismartphone.SchermateTest.righe;
import static it.lanlaria.occhismartphone.SchermateTest.testo;
import static it.lanlaria.occhismartphone.SchermateTest.trascina;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import fragment.AgendaFragment;
import fragment.FarmacieFragment;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

import model.Evento;
import model.Farmacia;
import model.PageCurlView;
import model.SezioneAgenda;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Agenda and pharmacies.
 */
public class AgendaFarmacieTest extends ProvaConServer {

	@Test
	public void agendaCosaDoveApreEventiEDettaglio() {
		MainActivity main = avvia(MainActivity.class, new Intent());
		clicca(main, R.id.item_agenda);
		AgendaFragment agenda = (AgendaFragment) contenuto(main);
		// Both lists fill from the server in the background. Four entries each means the three
		// server items plus the NESSUNO entry.
		attendi(() -> agenda.lista_cosa.size() == 4 && agenda.lista_dove.size() == 4);
		// cosa: NESSUNO, Musica, ... then its subsections TUTTI, Concerti, Jazz
		main.findViewById(R.id.layout_cosa).performClick();
		// ruota always acts on the newest dialog. So the first call moves the section wheel from
		// NESSUNO to Musica, and the second moves the subsection wheel from TUTTI two rows to
		// Jazz.
		ruota(1);
		ruota(2);
		// dove: NESSUNO, Bassano del Grappa, Marostica, Vicenza
		main.findViewById(R.id.layout_dove).performClick();
		// Two rows down from NESSUNO lands on Marostica.
		ruota(2);
		// riga joins the visible texts of the visible filter row with newlines, which is how
		// section and subsection read back as one string.
		assertEquals("Musica\nJazz", riga(main, R.id.layout_contenitore_cosa));
		assertEquals("Marostica", riga(main, R.id.layout_contenitore_dove));

		main.findViewById(R.id.button_cerca).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(EventiActivity.class.getName(), intent.getComponent().getClassName());
		// The place travels by name, while section and subsection travel as codes ("12" is Jazz's
		// code, as filtriRaggruppatiEOrariDegliEventi checks).
		assertEquals(List.of("Marostica"), intent.getSerializableExtra("lista_dove"));
		assertEquals(List.of("1"), intent.getSerializableExtra("lista_cosa"));
		assertEquals(List.of("12"), intent.getSerializableExtra("lista_sottocategoria"));

		Activity eventi = avvia(EventiActivity.class, intent);
		ListView lista = lista(eventi);
		attendi(() -> righe(lista).getCount() > 0);
		assertEquals(1, righe(lista).getCount());
		View riga = righe(lista).getView(0, null, lista);
		assertEquals("Serata jazz in piazza", testo(riga, R.id.text_titolo_evento));
		assertEquals("Musica", testo(riga, R.id.text_sezione_evento));
		// Click positions run one ahead of the righe index, so position 1 opens the only event.
		lista.performItemClick(null, 1, 0);
		intent = shadowOf(eventi).getNextStartedActivity();
		assertEquals(EventoDettaglioActivity.class.getName(), intent.getComponent().getClassName());

		Activity dettaglio = avvia(EventoDettaglioActivity.class, intent);
		assertEquals("Serata jazz in piazza", testo(dettaglio, R.id.text_titolo_evento));
		assertEquals("Piazza Castello", testo(dettaglio, R.id.text_comune));
		// no site for this event
		dettaglio.findViewById(R.id.button_sito).performClick();
		assertEquals("link non disponibile", ShadowToast.getTextOfLatestToast());

		// Wi-Fi lost on a tablet with no mobile radio; once the agenda is left, its receiver is gone
		ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
		// The Wi-Fi network becomes disconnected and the mobile entry is removed, so the device is
		// left with no network at all.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// Exactly one CONNECTIVITY_ACTION receiver from AgendaFragment must exist while the agenda
		// is on screen.
		assertEquals(1, ricevitori().size());
		// The receiver is called directly, with no real broadcast, to run its no-network path
		// while the agenda is still showing.
		ricevitori().get(0).onReceive(main, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		clicca(main, R.id.item_farmacie);
		// Zero after the switch proves that leaving the agenda unregisters its receiver.
		assertEquals(0, ricevitori().size());
	}

	@Test
	public void filtriRaggruppatiEOrariDegliEventi() {
		// A saved "item" of agenda makes MainActivity open on the agenda at start, so the fragment
		// is read from content_frame with no menu click.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("item", "agenda").commit();
		MainActivity main = avvia(MainActivity.class, new Intent());
		AgendaFragment agenda = (AgendaFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		attendi(() -> agenda.lista_cosa.size() == 4 && agenda.lista_dove.size() == 4);
		assertEquals("[NESSUNO, Musica, Sagre e feste, Teatro]", nomi(agenda.lista_cosa));
		assertEquals("[NESSUNO, Bassano del Grappa, Marostica, Vicenza]", agenda.lista_dove.toString());
		// subsections under their section, the last one's too; one with none gets no entry
		assertEquals(2, agenda.sottocategorie.size());
		assertEquals("[Concerti, Jazz]", nomi(agenda.sottocategorie.get("Musica")));
		assertEquals("[Prosa, Ragazzi]", nomi(agenda.sottocategorie.get("Teatro")));
		assertEquals("12", agenda.sottocategorie.get("Musica").get(1).getCodice());
		// Jazz picked, then the wheel back on TUTTI: the whole section is sought
		main.findViewById(R.id.layout_cosa).performClick();
		// Musica, then Jazz, then two rows back up to TUTTI. The intent must then carry an empty
		// subsection list, meaning the whole section.
		ruota(1);
		ruota(2);
		ruota(-2);
		main.findViewById(R.id.button_cerca).performClick();
		assertEquals(List.of(), shadowOf(main).getNextStartedActivity().getSerializableExtra("lista_sottocategoria"));

		// the whole Musica section: start-end, or the start alone when there is no end
		Intent intent = new Intent().putExtra("lista_dove", new ArrayList<String>()).putExtra("lista_cosa", new ArrayList<>(List.of("1")))
				.putExtra("lista_sottocategoria", new ArrayList<String>()).putExtra("lista_sezioni", agenda.lista_cosa).putExtra("data", "");
		Activity eventi = avvia(EventiActivity.class, intent);
		ListView lista = lista(eventi);
		attendi(() -> righe(lista).getCount() == 2);
		String[] orari = { "21:00-23:00", "21:30" };
		// Row i is clicked at position i + 1, and each started intent's Evento is checked for its
		// times string.
		for (int i = 0; i < 2; i++) {
			lista.performItemClick(null, i + 1, 0);
			assertEquals(orari[i], ((Evento) shadowOf(eventi).getNextStartedActivity().getSerializableExtra("evento")).getOrari());
		}
	}

	@Test
	public void farmacieVicineDettaglioEMappa() {
		// The static list survives from earlier tests in the same JVM. Clearing it makes the wait
		// below depend on a fresh load.
		FarmacieFragment.lista.clear();
		MainActivity main = avvia(MainActivity.class, new Intent());
		clicca(main, R.id.item_farmacie);
		// PullToRefreshListView wraps the real ListView, which getRefreshableView returns.
		ListView lista = ((PullToRefreshListView) main.findViewById(R.id.lista)).getRefreshableView();
		attendi(() -> righe(lista).getCount() > 0);
		// within reach of the default position, nearest first; the top ones highlighted
		String[] nomi = { "Farmacia Centrale", "Farmacia San Francesco", "Farmacia Ai Colli" };
		int[] sfondi = { R.drawable.selector_list_farmacie_top, R.drawable.selector_list_farmacie, R.drawable.selector_list_farmacie_top };
		assertEquals(3, righe(lista).getCount());
		for (int i = 0; i < 3; i++) {
			View riga = righe(lista).getView(i, null, lista);
			assertEquals(nomi[i], testo(riga, R.id.text_titolo_farmacie));
			// getCreatedFromResId tells which drawable the row's background came from, so the
			// highlight is checked per row.
			assertEquals(sfondi[i], shadowOf(riga.findViewById(R.id.contenitore).getBackground()).getCreatedFromResId());
		}
		// Position 1 is the first row, the nearest pharmacy.
		lista.performItemClick(null, 1, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FarmaciaDettaglioActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Farmacia Centrale", ((Farmacia) intent.getSerializableExtra("farmacia")).getRagioneSociale());

		Activity dettaglio = avvia(FarmaciaDettaglioActivity.class, intent);
		assertEquals("Farmacia Centrale", testo(dettaglio, R.id.text_nome_farmacia));
		assertEquals("Via Matteotti 30 Bassano del Grappa", testo(dettaglio, R.id.text_indirizzo));
		assertEquals("0424 522001", testo(dettaglio, R.id.text_telefono));
		PageCurlView pagine = (PageCurlView) dettaglio.findViewById(R.id.image_dettaglio_offerta);
		// The page view stops blocking touch input once it is ready, and that is the condition
		// waited on here.
		attendi(() -> !pagine.bBlockTouchInput);
		// one more photo that fails: the two others still make the pages
		Farmacia farmacia = (Farmacia) intent.getSerializableExtra("farmacia");
		// One extra image that cannot be fetched is added to the same pharmacy's images.
		farmacia.setImmagini(piuUnaMancante(farmacia.getImmagini()));
		Activity senzaUna = avvia(FarmaciaDettaglioActivity.class, new Intent().putExtra("farmacia", farmacia));
		attendi(() -> !((PageCurlView) senzaUna.findViewById(R.id.image_dettaglio_offerta)).bBlockTouchInput);
		// The indicator has one child per page. Two means the failed photo got no page while the
		// other two still did.
		assertEquals(2, ((LinearLayout) senzaUna.findViewById(R.id.indicator)).getChildCount());
		// The action is pressed on the first detail screen, so the map intent carries Farmacia
		// Centrale's data.
		clickAzione(dettaglio);
		intent = shadowOf(dettaglio).getNextStartedActivity();
		assertEquals(SingleItemMapActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("marker_farmacia", intent.getStringExtra("icon_marker"));
		assertEquals("Farmacia Centrale", intent.getStringExtra("nome"));
		assertEquals("Via Matteotti 30 Bassano del Grappa", intent.getStringExtra("indirizzo"));
		// A delta of 0 requires the exact coordinates, with no rounding.
		assertEquals(45.7668, intent.getDoubleExtra("lat", 0), 0);
		assertEquals(11.7342, intent.getDoubleExtra("lon", 0), 0);

		FragmentActivity mappa = avvia(SingleItemMapActivity.class, intent);
		List<String> marcatori = new ArrayList<String>();
		// testi walks the map fragment's views depth-first. The only texts must be the marker's
		// name and address.
		testi(mappa.getSupportFragmentManager().findFragmentById(R.id.mappa).getView(), marcatori);
		assertEquals(List.of("Farmacia Centrale\nVia Matteotti 30 Bassano del Grappa"), marcatori);
	}

	@Test
	public void farmacieSenzaReteErroreDiRete() {
		// With no active network, a refresh has to end in the error toast instead of a request.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = avvia(MainActivity.class, new Intent());
		clicca(main, R.id.item_farmacie);
		// tira pulls the list far enough to start a refresh.
		tira(main.findViewById(R.id.lista));
		attendi(() -> "errore di rete".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Moves the wheel of the picker dialog on screen by passi rows, dragging it up. */
	private static void ruota(int passi) {
		// The click that opened the dialog posted work to the main looper. Idling first makes the
		// dialog exist before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		WheelView ruota = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.picker);
		// The wheel is taken to show five rows. For a height of 500, meta is 250 and riga is 100,
		// so passi 2 drags from 250 up to 50, and a negative passi drags down.
		float meta = ruota.getHeight() / 2f, riga = ruota.getHeight() / 5f;
		trascina(ruota, 100, meta, 100, meta - passi * riga);
	}

	/** The connectivity receivers that the agenda has registered. */
	private static List<BroadcastReceiver> ricevitori() {
		List<BroadcastReceiver> agenda = new ArrayList<BroadcastReceiver>();
		// Only receivers whose class is nested in AgendaFragment are kept, so receivers from other
		// parts of the app don't change the count.
		for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)))
			if (r.getClass().getEnclosingClass() == AgendaFragment.class)
				agenda.add(r);
		return agenda;
	}

	/** The texts of the only visible row of a filter. */
	private static String riga(Activity activity, int contenitore) {
		ViewGroup righe = (ViewGroup) activity.findViewById(contenitore);
		StringBuilder testi = new StringBuilder();
		for (int i = 0; i < righe.getChildCount(); i++) {
			// Hidden rows are skipped. In the visible row only the visible TextViews of its first
			// child layout count, which gives "Musica\nJazz" and not "Musica\nTUTTI\nJazz".
			if (righe.getChildAt(i).getVisibility() != View.VISIBLE)
				continue;
			LinearLayout testo = (LinearLayout) ((ViewGroup) righe.getChildAt(i)).getChildAt(0);
			for (int j = 0; j < testo.getChildCount(); j++)
				if (testo.getChildAt(j).getVisibility() == View.VISIBLE)
					testi.append(testi.length() > 0 ? "\n" : "").append(((TextView) testo.getChildAt(j)).getText());
		}
		return testi.toString();
	}

	/**
	 * Depth-first in child order, collecting every TextView's text into testi.
	 */
	private static void testi(View view, List<String> testi) {
		if (view instanceof TextView)
			testi.add(((TextView) view).getText().toString());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				testi(((ViewGroup) view).getChildAt(i), testi);
	}

	private static String nomi(List<SezioneAgenda> sezioni) {
		List<String> nomi = new ArrayList<String>();
		for (SezioneAgenda s : sezioni)
			nomi.add(s.getNome());
		return nomi.toString();
	}

	/** A pull down on the list, in small steps, far enough to refresh. */
	private static void tira(View lista) {
		// All events share the down time t. Their event times grow with y so the moves look like
		// one steady gesture.
		long t = SystemClock.uptimeMillis();
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Eleven moves from y 30 to 250 in steps of 20. The total pull is 240 pixels from the
		// touch-down at y 10.
		for (int y = 30; y <= 250; y += 20)
			lista.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 250, 0));
	}

}
