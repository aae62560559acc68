/*
 * Shows each Categoria as a button in a list, its background a drawable found by the category's
 * image name. Tapping the button dims it and stores the category in AgendaFragment's static
 * categoria field. It then asks the fragment to add a cell with the category label to its
 * layout_contenitore_cosa container, and closes the fragment's OptionDialog.
 */
package adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;

import fragment.AgendaFragment;

import it.lanlaria.occhismartphone.R;

import java.util.ArrayList;

import model.Categoria;

public class AgendaCosaAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<Categoria> categorie;
	private static int tipo;
	private LayoutInflater inflater;
	private AlertDialog OptionDialog;
	private AgendaFragment fragment;
	
	public AgendaCosaAdapter(AgendaFragment fragment,Context context, ArrayList<Categoria> categorie, int tipo,AlertDialog OptionDialog){
		this.context=context;
		this.categorie=categorie;
		this.fragment=fragment;
		this.OptionDialog=OptionDialog;
		// Static, so every instance shares one value and each new adapter overwrites it.
		AgendaCosaAdapter.tipo=tipo;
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
		// la riga viene sempre ricreata
			convertView = inflater.inflate(R.layout.inserzioni_row,null,false);

		final Categoria cat = categorie.get(position);
		final Button button=(Button)convertView.findViewById(R.id.button_categoria);
		// getIdentifier returns 0 when no drawable has that name, and a resource id of 0 leaves
		// the button with no background.
		button.setBackgroundResource(context.getResources().getIdentifier(categorie.get(position).getImmagine(),"drawable",context.getPackageName()));
		// Sizes are raw pixels, not scaled by screen density.
		button.setWidth(50);
		button.setHeight(50);
		button.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				Animation animation = new AlphaAnimation(1.0f,  0.5f);
				animation.setDuration(0);                 
				animation.setInterpolator(new LinearInterpolator());
				animation.setRepeatMode(Animation.REVERSE);
				button.startAnimation(animation);
				
				// The static selection is set before creaCella runs, so code reading
				// AgendaFragment.categoria during cell creation already sees this category.
				AgendaFragment.categoria=cat;
				fragment.creaCella(AgendaFragment.layout_contenitore_cosa,cat.getLabel());
				fragment.OptionDialog.dismiss();
			}
		});
		
		return convertView;
	}

}
