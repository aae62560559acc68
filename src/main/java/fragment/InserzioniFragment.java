/*
 * Listings section that reuses OfferteFragment's view: after the parent builds it, the strip is
 * recoloured and the grid gets a CategorieAdapter of tipo 0 over Util.getCategorie().
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import adapter.CategorieAdapter;

import it.lanlaria.occhismartphone.R;

import model.Util;

/**
 * The listings' category grid: the offers' grid with the inserzioni colour, whose buttons open
 * ListaInserzioniActivity (CategorieAdapter tipo 0).
 */
public class InserzioniFragment extends OfferteFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// This runs after super, so these settings replace any the parent made on the same views.
		view.findViewById(R.id.view_inserzioni).setBackgroundColor(getActivity().getResources().getColor(R.color.color_inserzioni));
		((GridView) view.findViewById(R.id.griglia)).setAdapter(new CategorieAdapter(getActivity(), Util.getCategorie(), 0));
		return view;
	}

}
