/*
 * Shows the offers screen as a grid of categories, reusing the layout of the listings screen and
 * repainting its top strip with the offers colour. The grid is filled by a CategorieAdapter built
 * from the categories that Util returns.
 */
package fragment;

import adapter.CategorieAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import it.lanlaria.occhismartphone.R;

import java.util.ArrayList;

import model.Util;

public class OfferteFragment extends Fragment {
	
	private static ArrayList<String> categorie = new ArrayList<String>();   // le categorie
	
	// Vari elementi della schermata
	private static GridView grid;
	private static CategorieAdapter adapter;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.inserzioni_layou, container, false);
		
		View color = view.findViewById(R.id.view_inserzioni);
		color.setBackgroundColor(getActivity().getResources().getColor(R.color.color_offerte));
		
		grid = (GridView) view.findViewById(R.id.griglia);
		
		// The adapter is rebuilt on every view creation and stored in a static field shared by
		// every instance.
		adapter = new CategorieAdapter(getActivity(), Util.getCategorie(), 1);
		grid.setAdapter(adapter);
		
		return view;
	}
	
}
