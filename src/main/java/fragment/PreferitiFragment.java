/*
 * Shows the offers saved in the local offerte_preferiti table as a pull-to-refresh list, leaving
 * out those whose stored timestamp has already passed. onCreateView and refresh both read every
 * row. For each row they build an Offerta with the full details and an Inserzione for the list
 * row, and fill two parallel static lists so index i of one matches index i of the other. The
 * adapter is bound once to lista_inserzioni. refresh, run from onResume after onCreateView has
 * built the adapter, refills that same list object and notifies the adapter. Tapping a row opens
 * the detail screen with the matching Offerta.
 */
package fragment;

import adapter.InserzioniAdapter;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import it.lanlaria.occhismartphone.MainActivity;
import it.lanlaria.occhismartphone.OffertaDettaglioActivity;
import it.lanlaria.occhismartphone.R;

import java.util.ArrayList;

import model.Inserzione;
import model.Offerta;

public class PreferitiFragment extends Fragment
{

	/**
	 * Full offer records, kept in the same order as lista_inserzioni so a list position finds its
	 * offer; static, so shared by every instance of the fragment.
	 */
	private static ArrayList<Offerta> offerte = new ArrayList<Offerta>();
	/**
	 * Row data handed to the adapter; both loaders clear and refill this same object, so the
	 * adapter sees new contents without being rebuilt.
	 */
	private static ArrayList<Inserzione> lista_inserzioni = new ArrayList<Inserzione>();
	/**
	 * Created in onCreateView and used by refresh, so refresh needs onCreateView to have run
	 * first.
	 */
	private static InserzioniAdapter adapter;
	/**
	 * Kept for the click listener, which sets the transition animation on the activity.
	 */
	private static MainActivity parent;

	public PreferitiFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.preferiti_layout, container, false);

		offerte.clear();
		lista_inserzioni.clear();
		parent = (MainActivity) getActivity();
		PullToRefreshListView list_view = (PullToRefreshListView) v.findViewById(R.id.lista);
		
		// Current time in whole seconds, the unit the comparison below expects of data_timestamp.
		long timestamp_attuale = System.currentTimeMillis() / 1000;

		Cursor result = MainActivity.sqlite.query("offerte_preferiti", null, null, null, null, null, null);
		if (result != null)
		{
			while (result.moveToNext())
			{
				Offerta offerta = new Offerta();
				Inserzione inserzione = new Inserzione();

				offerta.setCodOfferta(result.getString(result.getColumnIndex("cod_offerta")));
				offerta.setCodCategoria(result.getString(result.getColumnIndex("cod_categoria")));
				offerta.setCodInserzionista(result.getString(result.getColumnIndex("cod_inserzionista")));
				offerta.setTitolo(result.getString(result.getColumnIndex("titolo")));
				offerta.setDescrizione(result.getString(result.getColumnIndex("descrizione")));
				offerta.setSconto(result.getString(result.getColumnIndex("sconto")));
				offerta.setPrezzo(result.getString(result.getColumnIndex("prezzo")));
				offerta.setLat(result.getDouble(result.getColumnIndex("lat")));
				offerta.setLng(result.getDouble(result.getColumnIndex("lng")));
				offerta.setData(result.getString(result.getColumnIndex("data")));
				offerta.setDataTimeStamp(result.getString(result.getColumnIndex("data_timestamp")));
				offerta.setRagioneSociale(result.getString(result.getColumnIndex("regiona_sociale")));
				offerta.setIndirizzo(result.getString(result.getColumnIndex("indirizzo")));
				offerta.setTelefono(result.getString(result.getColumnIndex("telefono")));
				offerta.setEmail(result.getString(result.getColumnIndex("email")));
				offerta.setSito(result.getString(result.getColumnIndex("sito")));
				offerta.setFoto(result.getString(result.getColumnIndex("foto")));
				offerta.setLogo(result.getString(result.getColumnIndex("logo")));

				inserzione.setDescrizione(offerta.getDescrizione());
				// The row's ragione sociale slot carries the offer title.
				inserzione.setRagioneSociale(offerta.getTitolo());
				inserzione.setCodOfferta(offerta.getCodOfferta());
				inserzione.setLogo(offerta.getLogo());
				
				try
				{
					long temp = Long.valueOf(offerta.getDataTimestamp());
					// An offer stays only while now is at or before its timestamp: with now at
					// 1000, a stored "1000" is kept and "999" is left out. Both lists get the row
					// together, which keeps them aligned.
					if (timestamp_attuale <= temp)
					{
						lista_inserzioni.add(inserzione);
						offerte.add(offerta);
					}
				}
				catch(NumberFormatException e)
				{
					// A timestamp that does not parse as a long is compared with a fresh reading
					// of the clock instead of a stored value.
					long temp = System.currentTimeMillis() / 1000;
					if (timestamp_attuale <= temp)
					{
						lista_inserzioni.add(inserzione);
						offerte.add(offerta);
					}
				}
			}
		}

		result.close();

		// The adapter keeps a reference to lista_inserzioni, which is why refresh refills that
		// list rather than replacing it.
		adapter = new InserzioniAdapter(getActivity(), lista_inserzioni, true, MainActivity.db, MainActivity.sqlite, this, 2);
		list_view.setAdapter(adapter);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent i = new Intent(getActivity(), OffertaDettaglioActivity.class);
				// position counts the pull-to-refresh header row, so position 1 maps to
				// offerte.get(0).
				i.putExtra("offerta", offerte.get(position-1));
				startActivity(i);
				// Called right after startActivity so the slide animation applies to that
				// transition.
				PreferitiFragment.parent.overridePendingTransition(com.artifex.mupdflib.R.anim.slide_in_right, com.artifex.mupdflib.R.anim.slide_out_left);
			}
		});

		return v;
	}
	
	/**
	 * Rebuilds both lists from the database with the same expiry rule as onCreateView, also
	 * copying latitude and longitude into each row. It then shares offerte with the activity and
	 * redraws the list. It relies on getActivity, so it only works while the fragment is attached.
	 */
	public void refresh()
	{
		offerte.clear();
		lista_inserzioni.clear();
		
		long timestamp_attuale = System.currentTimeMillis() / 1000;

		Cursor result = MainActivity.sqlite.query("offerte_preferiti", null, null, null, null, null, null);
		if (result != null)
		{
			while (result.moveToNext())
			{
				Offerta offerta = new Offerta();
				Inserzione inserzione = new Inserzione();

				offerta.setCodOfferta(result.getString(result.getColumnIndex("cod_offerta")));
				offerta.setCodCategoria(result.getString(result.getColumnIndex("cod_categoria")));
				offerta.setCodInserzionista(result.getString(result.getColumnIndex("cod_inserzionista")));
				offerta.setTitolo(result.getString(result.getColumnIndex("titolo")));
				offerta.setDescrizione(result.getString(result.getColumnIndex("descrizione")));
				offerta.setSconto(result.getString(result.getColumnIndex("sconto")));
				offerta.setPrezzo(result.getString(result.getColumnIndex("prezzo")));
				offerta.setLat(result.getDouble(result.getColumnIndex("lat")));
				offerta.setLng(result.getDouble(result.getColumnIndex("lng")));
				offerta.setData(result.getString(result.getColumnIndex("data")));
				offerta.setDataTimeStamp(result.getString(result.getColumnIndex("data_timestamp")));
				offerta.setRagioneSociale(result.getString(result.getColumnIndex("regiona_sociale")));
				offerta.setIndirizzo(result.getString(result.getColumnIndex("indirizzo")));
				offerta.setTelefono(result.getString(result.getColumnIndex("telefono")));
				offerta.setEmail(result.getString(result.getColumnIndex("email")));
				offerta.setSito(result.getString(result.getColumnIndex("sito")));
				offerta.setFoto(result.getString(result.getColumnIndex("foto")));
				offerta.setLogo(result.getString(result.getColumnIndex("logo")));
				
				inserzione.setDescrizione(offerta.getDescrizione());
				inserzione.setRagioneSociale(offerta.getTitolo());
				inserzione.setCodOfferta(offerta.getCodOfferta());
				inserzione.setLat(offerta.getLat());
				inserzione.setLng(offerta.getLng());
				inserzione.setLogo(offerta.getLogo());
				
				try
				{
					long temp = Long.valueOf(offerta.getDataTimestamp());
					if (timestamp_attuale <= temp)
					{
						lista_inserzioni.add(inserzione);
						offerte.add(offerta);
					}
				}
				catch(NumberFormatException e)
				{
					long temp = System.currentTimeMillis() / 1000;
					if (timestamp_attuale <= temp)
					{
						lista_inserzioni.add(inserzione);
						offerte.add(offerta);
					}
				}
			}
		}
		result.close();
		MainActivity main = (MainActivity) getActivity();
		// The activity now holds the same list object, so later clears here also empty the
		// activity's view of it.
		main.offerte = offerte;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads on every resume, so changes made to the table while the fragment was paused
		// appear when it returns.
		refresh();
	}
}
