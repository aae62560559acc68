/*
 * Turns a list of categories into rows that each hold one button, with a background drawable
 * looked up by the category's image name. Tapping the button dims it and opens either the
 * insertions list or the offers list, passing the category under the extra "categoria". It then
 * plays a slide-in-from-right transition. The button's background and listener are reset on every
 * call, so a recycled row never keeps the previous category.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;

import it.lanlaria.occhismartphone.ListaInserzioniActivity;
import it.lanlaria.occhismartphone.ListaOfferteActivity;
import it.lanlaria.occhismartphone.R;

import java.util.ArrayList;

import model.Categoria;

/**
 * La classe CategorieAdapter utilizzata per popolare la lista delle categorie.
 * Il parametro tipo determina se si sta utilizzando l'adapter per visualizzare
 * la lista delle categorie di inserzioni o delle categorie di offerte:
 * 0 categorie inserzioni
 * 1 categorie offerte
 */
public class CategorieAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<Categoria> categorie;
	private LayoutInflater inflater;
	private int tipo;
	
	public CategorieAdapter(Context context, ArrayList<Categoria> categorie, int tipo){
		this.context=context;
		this.categorie=categorie;
		this.tipo=tipo;
		inflater=LayoutInflater.from(this.context);
	}
	
	@Override
	public int getCount() {

		return categorie.size();
	}

	@Override
	public Object getItem(int position) {

		return categorie.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView==null) {
			convertView=inflater.inflate(R.layout.inserzioni_row,null,false);
		}
		final Categoria cat = categorie.get(position);
		final Button button=(Button)convertView.findViewById(R.id.button_categoria);
		// getIdentifier yields 0 for an unknown drawable name, which clears the background instead
		// of failing.
		button.setBackgroundResource(context.getResources().getIdentifier(categorie.get(position).getImmagine(),"drawable",context.getPackageName()));
		
		button.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					Animation animation = new AlphaAnimation(1.0f,  0.5f);
					animation.setDuration(0);                  
					animation.setInterpolator(new LinearInterpolator());
					animation.setRepeatMode(Animation.REVERSE);
					button.startAnimation(animation);

					Intent intent;
					// Any tipo other than 0 opens the offers list, not just 1.
					if(tipo==0)
						intent= new Intent(context,ListaInserzioniActivity.class);
					else 
						intent= new Intent(context,ListaOfferteActivity.class);
					
					// putExtra accepts the Categoria only because its type is Serializable or
					// Parcelable.
					intent.putExtra("categoria",cat);
					// context must be an Activity, because the transition call right after casts
					// it and a non-Activity context would throw ClassCastException.
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(com.artifex.mupdflib.R.anim.slide_in_right, com.artifex.mupdflib.R.anim.slide_out_left);
				}
			});
		
		return convertView;
	}

}
