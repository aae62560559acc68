/*
 * Builds the app's side menu: a list of rows, each with a colour strip and a label, plus a header
 * that shows either the Facebook user's photo and name or a login button. onCreateView loads the
 * layout into static fields, picks the header state from the cached user, and colours the strip of
 * the row whose key is saved under "item" in the default shared preferences. onClick saves the
 * tapped row's key, replaces the menu with a new MenuFragment that reads that key back, sets the
 * activity's menu flags and shows the matching screen. The fields are static, so every instance
 * shares them and the most recently created view wins.
 */
package fragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import it.lanlaria.occhismartphone.MainActivity;
import it.lanlaria.occhismartphone.R;

import model.UserFacebook;

public class MenuFragment extends Fragment implements View.OnClickListener {
	
	// L'activity parent
	private static MainActivity parent;
	
	// Vari elementi della schermata
	private static TableRow item_inserzioni, item_offerte, item_agenda, item_farmacie, item_sfoglia, item_faccia, item_preferiti, item_impostazioni, item_esci;
	
	private static View view_item_inserzioni, view_item_offerte, view_item_agenda, view_item_farmacie, view_item_sfoglia, view_item_faccia, view_item_preferiti, view_item_impostazioni, view_item_esci;
	
	private static TextView text_utente, text_inserzioni, text_offerte, text_agenda, text_farmacie, text_sfoglia, text_faccia, text_preferiti, text_impostazioni, text_esci;
	
	private static LinearLayout layout_utente, layout_button_login;
	
	private static Button button_login;
	
	/**
	 * Holds the strip that is currently coloured, so the next tap can clear it; it is only set
	 * when the saved key matches one of the eight keys checked in onCreateView.
	 */
	private static View old;    // un puntatore alla view a sfondo colorato
	
	
	// Per il Facebook login
	private static ImageView immagine_utente;   // foto di Facebook
	/**
	 * The default preferences of the activity, where the key of the selected row is kept under
	 * "item".
	 */
	private static SharedPreferences shared;   // per salvare l'elemento selezionato nel menu
	private ImageLoader imageLoader;
	/**
	 * Set up fresh in every onCreateView and used for the header photo only.
	 */
	DisplayImageOptions options;
	private static Animation animation;
	

	/**
	 * Wires every view, sets the header and highlight from saved state, and registers this
	 * fragment as the click listener, so onClick can compare ids against the fields filled here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in a static field so onClick can reach the activity's flags and methods.
		parent = (MainActivity)getActivity();
		
		// Usa ImageLoader per caricare la foto da facebook
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		// Neither memory nor disc caching is used, so the photo is fetched again each time the
		// menu is built; transparent placeholders keep the circle empty while loading, on an empty
		// address or on failure, and the displayer rounds the corners.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(android.R.color.transparent)
		.showImageForEmptyUri(android.R.color.transparent)
		.showImageOnFail(android.R.color.transparent)
		.cacheInMemory(false)
		.cacheOnDisc(false)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(200))
		.build();
		
		shared = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		// One typeface loaded from the assets and applied to every label and the login button
		// below.
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"); 
		
		View view = inflater.inflate(R.layout.menu_layout, container, false);
		
		immagine_utente = (ImageView) view.findViewById(R.id.immagine_utente);
		text_utente = (TextView) view.findViewById(R.id.text_nome_utente);
		item_inserzioni = (TableRow) view.findViewById(R.id.item_inserzioni);
		item_offerte = (TableRow) view.findViewById(R.id.item_offerte);
		item_agenda = (TableRow) view.findViewById(R.id.item_agenda);
		item_farmacie = (TableRow) view.findViewById(R.id.item_farmacie);
		item_sfoglia = (TableRow) view.findViewById(R.id.item_sfoglia);
		item_faccia = (TableRow) view.findViewById(R.id.item_faccia);
		item_preferiti = (TableRow) view.findViewById(R.id.item_preferiti);
		item_impostazioni = (TableRow) view.findViewById(R.id.item_impostazioni);
		item_esci = (TableRow) view.findViewById(R.id.item_esci);
		
		// Below API level 11 the "sfoglia" row is hidden, so it cannot be tapped there.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			item_sfoglia.setVisibility(View.GONE);
		
		view_item_inserzioni = view.findViewById(R.id.view_item_inserzioni);
		view_item_offerte = view.findViewById(R.id.view_item_offerte);
		view_item_agenda = view.findViewById(R.id.view_item_agenda);
		view_item_farmacie = view.findViewById(R.id.view_item_farmacie);
		view_item_sfoglia = view.findViewById(R.id.view_item_sfoglia);
		view_item_faccia = view.findViewById(R.id.view_item_faccia);
		view_item_preferiti = view.findViewById(R.id.view_item_preferiti);
		view_item_impostazioni = view.findViewById(R.id.view_item_impostationi);
		view_item_esci = view.findViewById(R.id.view_item_esci);
		
		text_inserzioni = (TextView) view.findViewById(R.id.text_inserzioni);
		text_offerte = (TextView) view.findViewById(R.id.text_offerte);
		text_agenda = (TextView) view.findViewById(R.id.text_agenda);
		text_farmacie = (TextView) view.findViewById(R.id.text_farmacie);
		text_sfoglia = (TextView) view.findViewById(R.id.text_sfoglia);
		text_faccia = (TextView) view.findViewById(R.id.text_faccia);
		text_preferiti = (TextView) view.findViewById(R.id.text_preferiti);
		text_impostazioni = (TextView) view.findViewById(R.id.text_impostazioni);
		text_esci = (TextView) view.findViewById(R.id.text_esci);
		
		text_utente.setTypeface(font);
		text_inserzioni.setTypeface(font);
		text_offerte.setTypeface(font);
		text_agenda.setTypeface(font);
		text_farmacie.setTypeface(font);
		text_sfoglia.setTypeface(font);
		text_faccia.setTypeface(font);
		text_preferiti.setTypeface(font);
		text_impostazioni.setTypeface(font);
		text_esci.setTypeface(font);
		
		layout_button_login = (LinearLayout) view.findViewById(R.id.layout_button_login);
		layout_utente = (LinearLayout) view.findViewById(R.id.layout_utente);
		
		button_login = (Button) view.findViewById(R.id.button_login);
		button_login.setTypeface(font);
		button_login.setOnClickListener(this);
		
		// A zero-length fade from full to half opacity, started on the login button when it is
		// tapped.
		animation = new AlphaAnimation(1f, 0.5f); 
		animation.setDuration(0);
		animation.setRepeatMode(Animation.REVERSE);
		
		
		// The header shows the user only when a cached user exists and has a Facebook id;
		// otherwise the user block is hidden and the login button shown, and the two layouts are
		// never visible together.
		UserFacebook user = MainActivity.cache.getCacheUser(getActivity());
		if(user != null && user.getFbId() != null) {
			text_utente.setText(user.getName());
			// The picture address is built from the Facebook id with the large size, so it changes
			// whenever the cached id does.
			imageLoader.displayImage("http://graph.facebook.com/" + user.getFbId() + "/picture?type=large", immagine_utente, options);
			layout_utente.setVisibility(View.VISIBLE);
			layout_button_login.setVisibility(View.GONE);
		}
		else {
			layout_utente.setVisibility(View.GONE);
			layout_button_login.setVisibility(View.VISIBLE);
		}
		
		// With nothing saved the first row is highlighted. "esci" is never stored, and any key not
		// matched below leaves no strip coloured and old unchanged from the previous instance.
		String item = shared.getString("item", "inserzioni");
		if(item.equals("inserzioni")) {
			view_item_inserzioni.setBackgroundColor(getActivity().getResources().getColor(R.color.color_inserzioni));
			old = view_item_inserzioni;
		}
		else if(item.equals("offerte")) {
			view_item_offerte.setBackgroundColor(getActivity().getResources().getColor(R.color.color_offerte));
			old = view_item_offerte;
		}
		else if(item.equals("agenda")) {
			view_item_agenda.setBackgroundColor(getActivity().getResources().getColor(R.color.color_agenda));
			old = view_item_agenda;
		}
		else if(item.equals("farmacie")) {
			view_item_farmacie.setBackgroundColor(getActivity().getResources().getColor(R.color.color_farmacie));
			old = view_item_farmacie;
		}
		else if(item.equals("sfoglia")) {
			view_item_sfoglia.setBackgroundColor(getActivity().getResources().getColor(R.color.color_sfoglia));
			old = view_item_sfoglia;
		}
		else if(item.equals("faccia")) {
			view_item_faccia.setBackgroundColor(getActivity().getResources().getColor(R.color.color_faccia));
			old = view_item_faccia;
		}
		else if(item.equals("preferiti")) {
			view_item_preferiti.setBackgroundColor(getActivity().getResources().getColor(R.color.color_preferiti));
			old = view_item_preferiti;
		}
		else if(item.equals("impostazioni")) {
			view_item_impostazioni.setBackgroundColor(getActivity().getResources().getColor(R.color.color_impostazioni));
			old = view_item_impostazioni;
		}
		
		// Listeners are set last, after the fields onClick relies on are all filled.
		item_inserzioni.setOnClickListener(this);
		item_offerte.setOnClickListener(this);
		item_agenda.setOnClickListener(this);
		item_farmacie.setOnClickListener(this);
		item_sfoglia.setOnClickListener(this);
		item_faccia.setOnClickListener(this);
		item_preferiti.setOnClickListener(this);
		item_impostazioni.setOnClickListener(this);
		item_esci.setOnClickListener(this);
		
		return view;
	}
	
	
	// I vari eventi di click
	@Override
	public void onClick(View v) {
		// One editor serves the whole click; the key is written only once, by the commit at the
		// end.
		SharedPreferences.Editor edit = shared.edit();
		
		// Each row branch follows the same order: clear the old strip, colour the new one, store
		// the key, rebuild the menu, set the activity flags, invalidate the options menu, show the
		// screen and close the menu. Example: tapping the offers row stores "offerte" and calls
		// displayView(1); the screen indexes run 0 to 7 in the order of the rows.
		if(v.getId() == item_inserzioni.getId()) {
			old.setBackgroundColor(Color.TRANSPARENT);
			view_item_inserzioni.setBackgroundColor(getActivity().getResources().getColor(R.color.color_inserzioni));
			edit.putString("item", "inserzioni");
			// A fragment transaction commit is scheduled rather than run at once, so the new
			// menu's onCreateView runs after edit.commit() below and reads the newly saved key to
			// colour its strip.
			parent.getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment()).commit();
			// All six flags are set before supportInvalidateOptionsMenu and displayView, so the
			// activity sees the new values whatever it reads during those calls; here the first
			// flag is true and the rest false.
			parent.itemMenuCerca = true;
			parent.itemMenuArchivio = false;
			parent.itemMenuScarica = false;
			parent.itemMappa = false;
			parent.focus_farmacie = false;
			parent.focus_preferiti = false;
			parent.supportInvalidateOptionsMenu();
			parent.displayView(0);
			MainActivity.menu.showContent();
			MainActivity.menu.setSlidingEnabled(true);
		}
		else if(v.getId() == item_offerte.getId()) {
			old.setBackgroundColor(Color.TRANSPARENT);
			view_item_offerte.setBackgroundColor(getActivity().getResources().getColor(R.color.color_offerte));
			edit.putString("item", "offerte");
			parent.getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment()).commit();
			parent.itemMenuCerca = true;
			parent.itemMenuArchivio = false;
			parent.itemMenuScarica = false;
			parent.itemMappa = false;
			parent.focus_farmacie = false;
			parent.focus_preferiti = false;
			parent.supportInvalidateOptionsMenu();
			parent.displayView(1);
			MainActivity.menu.showContent();
			MainActivity.menu.setSlidingEnabled(true);
		}
		else if(v.getId() == item_agenda.getId()) {
			old.setBackgroundColor(Color.TRANSPARENT);
			view_item_agenda.setBackgroundColor(getActivity().getResources().getColor(R.color.color_agenda));
			edit.putString("item", "agenda");
			parent.getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment()).commit();
			parent.itemMenuCerca = false;
			parent.itemMenuArchivio = false;
			parent.itemMenuScarica = false;
			parent.itemMappa = false;
			parent.focus_farmacie = false;
			parent.focus_preferiti = false;
			parent.supportInvalidateOptionsMenu();
			parent.displayView(2);
			MainActivity.menu.showContent();
			MainActivity.menu.setSlidingEnabled(true);
		}
		else if(v.getId() == item_farmacie.getId()) {
			old.setBackgroundColor(Color.TRANSPARENT);
			view_item_farmacie.setBackgroundColor(getActivity().getResources().getColor(R.color.color_farmacie));
			edit.putString("item", "farmacie");
			parent.getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment()).commit();
			parent.itemMenuCerca = false;
			parent.itemMenuArchivio = false;
			parent.itemMenuScarica = false;
			// Both the farmacie and preferiti rows set itemMappa; they differ only in which of the
			// two focus flags is true.
			parent.itemMappa = true;
			parent.focus_farmacie = true;
			parent.focus_preferiti = false;
			parent.supportInvalidateOptionsMenu();
			parent.displayView(3);
			MainActivity.menu.showContent();
			MainActivity.menu.setSlidingEnabled(true);
		}
		else if(v.getId() == item_sfoglia.getId()) {
			old.setBackgroundColor(Color.TRANSPARENT);
			view_item_sfoglia.setBackgroundColor(getActivity().getResources().getColor(R.color.color_sfoglia));
			edit.putString("item", "sfoglia");
			parent.getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment()).commit();
			parent.itemMenuCerca = false;
			// This row is the only one that sets itemMenuArchivio, and it does not call
			// setSlidingEnabled after showing the content.
			parent.itemMenuArchivio = true;
			parent.itemMenuScarica = false;
			parent.itemMappa = false;
			parent.focus_farmacie = false;
			parent.focus_preferiti = false;
			parent.supportInvalidateOptionsMenu();
			parent.displayView(4);
			MainActivity.menu.showContent();	
		}
		else if(v.getId() == item_faccia.getId()) {
			old.setBackgroundColor(Color.TRANSPARENT);
			view_item_faccia.setBackgroundColor(getActivity().getResources().getColor(R.color.color_faccia));
			edit.putString("item", "faccia");
			parent.getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment()).commit();
			parent.itemMenuCerca = false;
			parent.itemMenuArchivio = false;
			parent.itemMenuScarica = false;
			parent.itemMappa = false;
			parent.focus_farmacie = false;
			parent.focus_preferiti = false;
			parent.supportInvalidateOptionsMenu();
			parent.displayView(5);
			MainActivity.menu.showContent();
			MainActivity.menu.setSlidingEnabled(true);
		}
		else if(v.getId() == item_preferiti.getId()) {
			old.setBackgroundColor(Color.TRANSPARENT);
			view_item_preferiti.setBackgroundColor(getActivity().getResources().getColor(R.color.color_preferiti));
			edit.putString("item", "preferiti");
			parent.getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment()).commit();
			parent.itemMenuCerca = false;
			parent.itemMenuArchivio = false;
			parent.itemMenuScarica = false;
			parent.itemMappa = true;
			parent.focus_farmacie = false;
			parent.focus_preferiti = true;
			parent.supportInvalidateOptionsMenu();
			parent.displayView(6);
			MainActivity.menu.showContent();
			MainActivity.menu.setSlidingEnabled(true);
		}
		else if(v.getId() == item_impostazioni.getId()) {
			old.setBackgroundColor(Color.TRANSPARENT);
			view_item_impostazioni.setBackgroundColor(getActivity().getResources().getColor(R.color.color_impostazioni));
			edit.putString("item", "impostazioni");
			parent.getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment()).commit();
			parent.itemMenuCerca = false;
			parent.itemMenuArchivio = false;
			parent.itemMenuScarica = false;
			parent.itemMappa = false;
			parent.focus_farmacie = false;
			parent.focus_preferiti = false;
			parent.supportInvalidateOptionsMenu();
			parent.displayView(7);
			MainActivity.menu.showContent();
			MainActivity.menu.setSlidingEnabled(true);
		}
		else if(v.getId() == item_esci.getId()) {
			// The logout row colours its own strip and rebuilds the menu, but stores no key, so
			// the rebuilt menu highlights whichever row was saved before.
			old.setBackgroundColor(Color.TRANSPARENT);
			view_item_esci.setBackgroundColor(getActivity().getResources().getColor(R.color.color_esci));
			parent.getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment()).commit();
			parent.onClickLogOut();
		}
		else if(v.getId() == button_login.getId()) {
			// Tapping login starts the fade and hands over to the activity without touching the
			// preferences; the commit below then writes an unchanged editor.
			button_login.startAnimation(animation);
			parent.onClickLogin();
		} 
		
		// Runs for every click, including login and logout, after the branch has chosen what to
		// store.
		edit.commit();
	}

}
