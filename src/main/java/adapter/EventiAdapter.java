/*
 * Binds events to eventi_row rows, filling the title, section and municipality texts from each
 * Evento in a light Roboto font. The constructor loads the font once and prepares the shared image
 * loader and its display options, so getView only looks up views and sets text. Recycled rows are
 * reused as they are, since all three texts are overwritten on each call.
 */
package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import it.lanlaria.occhismartphone.R;

import java.util.ArrayList;

import model.Evento;

public class EventiAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList<Evento> eventi;
	private LayoutInflater inflate;
	private Typeface font;
	private ImageLoader imageLoader;
	DisplayImageOptions options;
	
	public EventiAdapter(Context context, ArrayList<Evento> eventi){
		this.context=context;
		this.eventi=eventi;
		inflate=LayoutInflater.from(this.context);
		font=Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Light.ttf");
		
		// getInstance returns one process-wide loader, so each adapter that calls init here
		// targets the same object.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		 // Uses a transparent placeholder while loading, for empty URIs and on failure. Images are
		 // cached in memory only, never on disk, and drawn with a corner radius of 200 pixels.
		 options = new DisplayImageOptions.Builder().showImageOnLoading(android.R.color.transparent)
				 .showImageForEmptyUri(android.R.color.transparent).showImageOnFail(android.R.color.transparent)
				 .cacheInMemory(true)
			.cacheOnDisc(false).considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(200)).build();
	}

	@Override
	public int getCount() {
		return eventi.size();
	}

	@Override
	public Object getItem(int position) {
		return eventi.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null)
			convertView=inflate.inflate(R.layout.eventi_row,null,false);
		Evento event=eventi.get(position);
		
		 TextView titolo=(TextView)convertView.findViewById(R.id.text_titolo_evento);
		 TextView sezione=(TextView)convertView.findViewById(R.id.text_sezione_evento);
		 TextView comune=(TextView)convertView.findViewById(R.id.text_comune_evento);
		 
		 titolo.setTypeface(font);
		 comune.setTypeface(font);
		 sezione.setTypeface(font);
		
		 titolo.setText(event.getArgomento());
		 comune.setText(event.getComune());
		 sezione.setText(event.getNomeSezione());
		 
		 return convertView;
	}
}
