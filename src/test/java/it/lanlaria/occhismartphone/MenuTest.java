/*
 * Robolectric tests of MainActivity's side menu. The file also holds static helpers that other
 * test classes import, such as clicca and contenuto. The helpers find views by class and text
 * anywhere in the window, press action-bar items and answer dialogs. Each one idles the main
 * looper afterwards so posted work, such as fragment transactions, has run before anything is
 * asserted. The tests cover the section restored from the "item" preference, each row's fragment,
 * colour strip and saved name, sign-in through a name dialog and Esci through UserCache, the
 * notifications switch, and favourites filtered by expiry.
 */
package it.lanlaria.occhismartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import fragment.AgendaFragment;
import fragment.FacciaFragment;
import fragment.FarmacieFragment;
import fragment.ImpostazioniFragment;
import fragment.InserzioniFragment;
import fragment.OfferteFragment;
import fragment.PreferitiFragment;
import fragment.SfogliaFragment;
import model.Offerta;

/**
 * The side menu and what its rows open: start section, rows, sign-in/Esci, settings, favourites.
 */
public class MenuTest extends ProvaConServer {

	static SharedPreferences preferenze() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the view with this id, as found in the activity now, and lets the looper run. */
	static void clicca(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** The first view under radice of this class, or with this text / description when testo is given. */
	static <T extends View> T trova(View radice, Class<T> classe, String testo) {
		// When testo is given, radice is cast to TextView, so classe must then be TextView or a
		// subclass. The text is tried first, then the content description, so items that show only
		// an icon can be matched by title.
		if (classe.isInstance(radice) && (testo == null || testo.equals(String.valueOf(((TextView) radice).getText()))
				|| testo.equals(String.valueOf(radice.getContentDescription()))))
			return classe.cast(radice);
		// Searches depth-first in child order and returns the first match, or null when none is
		// found.
		if (radice instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) radice).getChildCount(); i++) {
				T t = trova(((ViewGroup) radice).getChildAt(i), classe, testo);
				if (t != null)
					return t;
			}
		return null;
	}

	/** Presses the action bar item with this title. */
	static void azione(MainActivity activity, String titolo) {
		trova(activity.getWindow().getDecorView(), TextView.class, titolo).performClick();
		idle();
	}

	/** Types testo in the latest dialog's field and presses its positive button. */
	static void rispondi(String testo) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The first EditText in the dialog's views gets the text.
		trova(dialog.getWindow().getDecorView(), EditText.class, null).setText(testo);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static Object contenuto(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static int colore(MainActivity activity, int idStriscia) {
		// The strip's background must be a ColorDrawable for its colour to be read.
		return ((ColorDrawable) activity.findViewById(idStriscia).getBackground()).getColor();
	}

	@Test
	public void avvioSullaSezioneSalvata() {
		preferenze().edit().putString("item", "farmacie").commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(contenuto(activity) instanceof FarmacieFragment);
		// In the pharmacy section the Mappa action is on and Cerca is off, and the action bar's
		// texts are checked to match.
		assertTrue(activity.itemMappa && activity.focus_farmacie && !activity.itemMenuCerca);
		assertNotNull(trova(activity.getWindow().getDecorView(), TextView.class, "Mappa"));
		assertNull(trova(activity.getWindow().getDecorView(), TextView.class, "Cerca"));
		assertEquals(activity.getResources().getColor(R.color.color_farmacie), colore(activity, R.id.view_item_farmacie));
	}

	@Test
	public void ogniRigaMostraLaSuaSezione() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each row holds a menu item id, the id of its colour strip and the colour it should have.
		// The names and fragments below follow the same order.
		int[][] righe = { { R.id.item_offerte, R.id.view_item_offerte, R.color.color_offerte },
				{ R.id.item_agenda, R.id.view_item_agenda, R.color.color_agenda },
				{ R.id.item_farmacie, R.id.view_item_farmacie, R.color.color_farmacie },
				{ R.id.item_sfoglia, R.id.view_item_sfoglia, R.color.color_sfoglia },
				{ R.id.item_faccia, R.id.view_item_faccia, R.color.color_faccia },
				{ R.id.item_preferiti, R.id.view_item_preferiti, R.color.color_preferiti },
				{ R.id.item_impostazioni, R.id.view_item_impostationi, R.color.color_impostazioni },
				{ R.id.item_inserzioni, R.id.view_item_inserzioni, R.color.color_inserzioni } };
		Class<?>[] schermi = { OfferteFragment.class, AgendaFragment.class, FarmacieFragment.class, SfogliaFragment.class,
				FacciaFragment.class, PreferitiFragment.class, ImpostazioniFragment.class, InserzioniFragment.class };
		String[] nomi = { "offerte", "agenda", "farmacie", "sfoglia", "faccia", "preferiti", "impostazioni", "inserzioni" };
		for (int i = 0; i < righe.length; i++) {
			clicca(activity, righe[i][0]);
			// The section name is the assertion message, so a failure tells which row broke.
			assertEquals(nomi[i], schermi[i], contenuto(activity).getClass());
			assertEquals(nomi[i], activity.getResources().getColor(righe[i][2]), colore(activity, righe[i][1]));
			// "item" holds the last opened section, the same value avvioSullaSezioneSalvata sets
			// to choose the start screen.
			assertEquals(nomi[i], preferenze().getString("item", null));
		}
	}

	@Test
	public void accessoEdEsci() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		clicca(activity, R.id.button_login);
		rispondi("Mario Rossi");
		assertEquals("Mario Rossi", ((TextView) activity.findViewById(R.id.text_nome_utente)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_utente).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_button_login).getVisibility());

		clicca(activity, R.id.item_esci);
		// Esci must clear the user stored by UserCache, not just hide the user panel.
		assertNull(MainActivity.cache.getCacheUser(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.layout_utente).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_button_login).getVisibility());

		// a sign-in with no name gives no user
		clicca(activity, R.id.button_login);
		// A name made only of spaces counts as no name, so no user is stored and the login button
		// stays.
		rispondi("  ");
		assertNull(MainActivity.cache.getCacheUser(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_button_login).getVisibility());
	}

	@Test
	public void impostazioniCambiaNotifiche() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		clicca(activity, R.id.item_impostazioni);
		model.Switch interruttore = trova(activity.findViewById(R.id.content_frame), model.Switch.class, null);
		// Notifications read as on before any click, and each click flips the stored value
		// straight away.
		assertTrue(preferenze().getBoolean("notifiche", false));
		interruttore.performClick();
		assertFalse(preferenze().getBoolean("notifiche", true));
		interruttore.performClick();
		assertTrue(preferenze().getBoolean("notifiche", false));
	}

	@Test
	public void preferitiValidiDettaglioEMappa() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Expiry is in seconds, so ±86400 puts one favourite a day ahead and one a day behind.
		long adesso = System.currentTimeMillis() / 1000;
		preferito("601", "Valida", adesso + 86400);
		preferito("602", "Scaduta", adesso - 86400);
		clicca(activity, R.id.item_preferiti);
		ListView lista = ((PullToRefreshListView) activity.findViewById(R.id.lista)).getRefreshableView();
		// Header and footer rows are taken off the count, leaving only the favourites that have
		// not expired.
		assertEquals(1, lista.getCount() - lista.getHeaderViewsCount() - lista.getFooterViewsCount());

		// Position 1 is the first favourite, after the header row.
		lista.performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(OffertaDettaglioActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("601", ((Offerta) intent.getSerializableExtra("offerta")).getCodOfferta());

		// The map receives the same filtered list, so the expired 602 is not in it.
		azione(activity, "Mappa");
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MappaListaActivity.class.getName(), intent.getComponent().getClassName());
		ArrayList<?> mappa = (ArrayList<?>) intent.getSerializableExtra("lista");
		assertEquals(1, mappa.size());
		assertEquals("601", ((Offerta) mappa.get(0)).getCodOfferta());
	}

	/**
	 * Writes a favourite straight into the offerte_preferiti table, with fixed coordinates and the
	 * expiry as a string of epoch seconds. The column names are the table's own, regiona_sociale
	 * included.
	 */
	private static void preferito(String codice, String titolo, long scadenza) {
		ContentValues riga = new ContentValues();
		riga.put("cod_offerta", codice);
		riga.put("titolo", titolo);
		riga.put("descrizione", titolo);
		riga.put("regiona_sociale", "Negozio " + codice);
		riga.put("lat", 45.76);
		riga.put("lng", 11.73);
		riga.put("data_timestamp", String.valueOf(scadenza));
		MainActivity.sqlite.insert("offerte_preferiti", null, riga);
	}

}
