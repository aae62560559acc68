/*
 * Launcher shell. onCreate builds the sliding menu, opens the database kept in static fields for
 * other screens and puts MenuFragment in menu_frame. It then reads the section saved in the "item"
 * preference, sets the action bar flags for it and shows it with displayView; GetOfferte starts
 * only when the device is online. onCreateOptionsMenu turns the flags into bar items each time the
 * menu is invalidated. onOptionsItemSelected acts on those items: it toggles the menu, opens the
 * search dialog or the map, and switches between downloaded issues and the archive.
 */
package it.lanlaria.occhismartphone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.FacebookLogin;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import database.DataBase;
import fragment.AgendaFragment;
import fragment.FacciaFragment;
import fragment.FarmacieFragment;
import fragment.ImpostazioniFragment;
import fragment.InserzioniFragment;
import fragment.MenuFragment;
import fragment.OfferteFragment;
import fragment.PreferitiFragment;
import fragment.ScaricaFragment;
import fragment.SfogliaFragment;

import java.util.ArrayList;
import java.util.Arrays;

import model.Offerta;
import model.UserCache;
import model.UserFacebook;
import model.Util;

import synonix.GetOfferte;

/**
 * Launcher: the side menu (MenuFragment) beside the section chosen in it. The flags below are set
 * by MenuFragment before supportInvalidateOptionsMenu and decide the action bar items.
 */
public class MainActivity extends SherlockFragmentActivity {

	// Le sezioni del menu nell'ordine di displayView
	private static final String[] SEZIONI = { "inserzioni", "offerte", "agenda", "farmacie", "sfoglia", "faccia", "preferiti", "impostazioni" };
	/**
	 * Ids of the bar items, read back in onOptionsItemSelected; android.R.id.home is handled
	 * beside them.
	 */
	private static final int CERCA = 1, MAPPA = 2, ARCHIVIO = 3, SCARICA = 4;

	/**
	 * These are static and replaced on each onCreate; other classes reach the menu, the user cache
	 * and the database through them.
	 */
	public static SlidingMenu menu;
	public static UserCache cache = new UserCache();
	public static DataBase db;
	public static SQLiteDatabase sqlite;

	// I preferiti mostrati, per la mappa
	public ArrayList<Offerta> offerte = new ArrayList<Offerta>();
	/**
	 * itemMenuScarica starts false, and only the Archivio item turns it on.
	 */
	public boolean itemMenuCerca, itemMenuArchivio, itemMenuScarica, itemMappa, focus_farmacie, focus_preferiti;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		menu = new SlidingMenu((DrawerLayout) findViewById(R.id.drawer), findViewById(R.id.menu_frame));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		db = new DataBase(this);
		sqlite = db.getWritableDatabase();

		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment()).commit();

		// La sezione salvata dal menu, con i flag che la sua riga imposta
		int sezione = Math.max(0, Arrays.asList(SEZIONI).indexOf(PreferenceManager.getDefaultSharedPreferences(this).getString("item", "inserzioni")));
		// Cerca is shown for positions 0 and 1, Archivio for 4 and Mappa for 3 and 6.
		itemMenuCerca = sezione <= 1;
		itemMenuArchivio = sezione == 4;
		itemMappa = sezione == 3 || sezione == 6;
		focus_farmacie = sezione == 3;
		focus_preferiti = sezione == 6;
		displayView(sezione);

		if (Util.isOnline(this))
			new GetOfferte(this, sqlite, db).execute();
	}

	/**
	 * Shows the section at position, in the order of the menu rows: 0 inserzioni to 7 impostazioni.
	 */
	public void displayView(int position) {
		// Position 0, and any number outside 1 to 7, falls to the default, InserzioniFragment.
		Fragment fragment;
		switch (position) {
		case 1: fragment = new OfferteFragment(); break;
		case 2: fragment = new AgendaFragment(); break;
		case 3: fragment = new FarmacieFragment(); break;
		case 4: fragment = new SfogliaFragment(); break;
		case 5: fragment = new FacciaFragment(); break;
		case 6: fragment = new PreferitiFragment(); break;
		case 7: fragment = new ImpostazioniFragment(); break;
		default: fragment = new InserzioniFragment();
		}
		// replace keeps one section in content_frame; with no back stack entry, Back does not
		// return to the previous section.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu barra) {
		// Items are added in this order each time supportInvalidateOptionsMenu rebuilds the bar.
		if (itemMenuCerca)
			barra.add(0, CERCA, 0, "Cerca").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		if (itemMappa)
			barra.add(0, MAPPA, 0, "Mappa").setIcon(R.drawable.navbar_icon_geo).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		if (itemMenuArchivio)
			barra.add(0, ARCHIVIO, 0, "Archivio").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		if (itemMenuScarica)
			barra.add(0, SCARICA, 0, "Scaricati").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(barra);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			menu.toggle();
			break;
		case CERCA:
			final EditText testo = new EditText(this);
			new AlertDialog.Builder(this).setTitle("Cerca").setView(testo)
					.setPositiveButton("Cerca", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cerca is shown only on inserzioni and offerte
							boolean offerteAttive = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("item", "inserzioni").equals("offerte");
							Intent intent = new Intent(MainActivity.this, offerteAttive ? ListaOfferteActivity.class : ListaInserzioniActivity.class);
							// The typed text is sent as it is, including when it is empty.
							intent.putExtra("cerca", testo.getText().toString());
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}
					}).setNegativeButton("Annulla", null).show();
			break;
		case MAPPA:
			Intent intent = new Intent(this, MappaListaActivity.class);
			// Farmacie passes the static pharmacy list and every other map item passes offerte;
			// both are ArrayLists, so they travel as Serializable extras.
			intent.putExtra("lista", focus_farmacie ? FarmacieFragment.lista : offerte);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
			break;
		case ARCHIVIO:
			// Dai numeri scaricati all'archivio di tutti i numeri
			itemMenuArchivio = false;
			itemMenuScarica = true;
			supportInvalidateOptionsMenu();
			// ScaricaFragment is placed directly, because displayView has no position for it.
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new ScaricaFragment()).commit();
			break;
		case SCARICA:
			itemMenuArchivio = true;
			itemMenuScarica = false;
			supportInvalidateOptionsMenu();
			// Returns to the downloaded issues, position 4, SfogliaFragment.
			displayView(4);
			break;
		}
		// Every item, handled or not, is also passed to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Signs in; a user who answers is kept in the cache and the rebuilt menu shows the name.
	 */
	public void onClickLogin() {
		FacebookLogin.login(this, new FacebookLogin.Callback() {
			@Override
			public void onUser(UserFacebook user) {
				// A null user changes nothing.
				if (user != null) {
					cache.setCacheUser(MainActivity.this, user);
					// A new MenuFragment is built so that the menu reads the cached user again.
					getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment()).commit();
				}
			}
		});
	}

	/**
	 * Forgets the user; MenuFragment's Esci row has already scheduled the menu's rebuild.
	 */
	public void onClickLogOut() {
		// Passing null clears the cached user; no menu rebuild happens here.
		cache.setCacheUser(this, null);
	}

}
