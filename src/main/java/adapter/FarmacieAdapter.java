package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import it.lanlaria.occhismartphone.R;

import java.util.ArrayList;

import model.Farmacia;

/**
 * La classe FarmaciaAdapter si occupa di convertire i dati delle farmacie
 * Tramite la classe inflater in una lista di View.
 */
public  class FarmacieAdapter extends BaseAdapter{
	
	private static ArrayList<Farmacia> lista;
	private Context context;
	private LayoutInflater inflate;
	private static Typeface font;
	private static Typeface font2;
	private ImageLoader imageLoader;
	DisplayImageOptions options;
	
	/**
	 * Costruttore 
	 * Prepara inflater, caricatore delle immagini e font
	 * @param context oggetto Context per identificare modo sotto il quale avviene l'esecuzone del codice
	 * @param lista Parametro contenente la lista soggeta alla conversione in lista convertita di view 
	 */
	public FarmacieAdapter(Context context, ArrayList<Farmacia> lista){
		this.context=context;
		FarmacieAdapter.lista=lista;
		inflate=LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		 // While a logo loads, the image is transparent. A missing or failed logo shows
		 // photo_vuota. Images are cached in memory only and drawn with rounded corners of radius
		 // 200 pixels.
		 options = new DisplayImageOptions.Builder().showImageOnLoading(android.R.color.transparent)
				 .showImageForEmptyUri(R.drawable.photo_vuota).showImageOnFail(R.drawable.photo_vuota)
				 .cacheInMemory(true)
			.cacheOnDisc(false).considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(200)).build();
		
        font2=Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Light.ttf");
		// The regular font is used for the name and the light font for the distance.
		font=Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Regular.ttf");
	}
	/**
	 * Motodo che restituisce il numero di oggetti contenuti nella lista
	 * @return la dimensione della lista
	 */
	@Override
	public int getCount() {
		return lista.size();
	}

	/**
	 * Metodo che restituisce l'oggetto contenuto in una determinata posizione
	 * @param position posizione dell'oggetto all'interno del contenitore lista
	 * @return il puntatore all'oggetto di uno specifico elemnto nella lista
	 */
	@Override
	public Object getItem(int position) {
		return lista.get(position);
	}
	/**
	 * Metodo per tenere traccia dell'oggetto attualmente visualizzato
	 * @return sempre 0
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Metodo che crea la view della riga per la farmacia nella posizione indicata.
	 * @param position posizione della farmacia nella lista
	 * @param convertView view riciclata, non riutilizzata
	 * @param parent
	 * @return la view contenuta nella cella appena aggiunta
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		  // The row is inflated fresh on every call, so convertView is never reused and no state
		  // from another pharmacy carries over.
		  convertView=inflate.inflate(R.layout.farmacie_row,null,false);
		
		  TextView nome=(TextView)convertView.findViewById(R.id.text_titolo_farmacie);
		  TextView distanza=(TextView)convertView.findViewById(R.id.text_distanza_farmacia);
		  ImageView omo=(ImageView)convertView.findViewById(R.id.immagine_omeopatica);
		  ImageView vet=(ImageView)convertView.findViewById(R.id.immagine_veterinaria);
		  ImageView fis=(ImageView)convertView.findViewById(R.id.immagine_fitoterapia);
		  ImageView image=(ImageView)convertView.findViewById(R.id.imagine_lista);

		  RelativeLayout sfondo=(RelativeLayout)convertView.findViewById(R.id.contenitore);
		  
		  Farmacia farmacia=lista.get(position);
		  
		  // Zero-length animations with fillAfter apply an opacity at once and hold it. Services
		  // offered get full opacity; those not offered get 0.3.
		  AlphaAnimation alphaShow = new AlphaAnimation(1.0F, 1.0F);
		  alphaShow.setDuration(0);
		  alphaShow.setFillAfter(true);
		  
		  AlphaAnimation alphaHide = new AlphaAnimation(1.0F, 0.3F);
		  alphaHide.setDuration(0);
		  alphaHide.setFillAfter(true);
		  
		
		  nome.setTypeface(font);
		  distanza.setTypeface(font2);
		  
		  // Only top pharmacies get the highlighted background and a visible logo. For the others,
		  // GONE removes the logo from the layout.
		  if(farmacia.isTop()){
			  sfondo.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_list_farmacie_top)); 
			  image.setVisibility(View.VISIBLE);
			  imageLoader.displayImage(farmacia.getLogo(),image,options);
		  }
		  else{
			  sfondo.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_list_farmacie));
			  image.setVisibility(View.GONE);
		  }
		
		  if(farmacia.getOmeopatia())
			  omo.startAnimation(alphaShow);
		  else 
			  omo.startAnimation(alphaHide);
		  
		  if(farmacia.getVeterinaria())
			  vet.startAnimation(alphaShow);
		  else 
			  vet.startAnimation(alphaHide);
		 
		  if(farmacia.getFitoterapia())
			  fis.startAnimation(alphaShow);
		  else 
			  fis.startAnimation(alphaHide);
		 
		 // With a null name, the text from the layout is left as is.
		 if(farmacia.getRagioneSociale()!=null)
			 nome.setText(farmacia.getRagioneSociale()); 
		 
		 // A distance of exactly 0 leaves the distance text unset.
		 if(farmacia.getDistanza()!=0){
			 double dist=farmacia.getDistanza();

			 String dista=Double.toString(dist);
			 // The value is cut, not rounded, to at most four characters: 2.34567 becomes "2.34",
			 // 12.75 becomes "12.7", and 0.5 stays "0.5".
			 dista=dista.substring(0, Math.min(4, dista.length()));
			 distanza.setText("dista "+dista+" km");
		 }  
		 
		return convertView;
	}
}
