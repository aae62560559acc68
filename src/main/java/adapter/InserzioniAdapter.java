/*
 * Binds Inserzione items to inserzioni_row_lista rows, choosing the row background by type and
 * showing name, description, logo and, for type 0, a distance. When isOfferte is set, each row
 * reads the offerte_preferiti table through the SQLiteDatabase passed in to show or hide the
 * favourite icon. Outside type 2, a tap on the logo toggles the favourite: an existing favourite
 * row is deleted, otherwise the matching offerte row is copied into offerte_preferiti. After a
 * deletion the optional PreferitiFragment is refreshed. The database must be open for as long as
 * the adapter binds rows or handles taps.
 */
package adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import database.DataBase;

import fragment.PreferitiFragment;

import it.lanlaria.occhismartphone.R;

import java.util.ArrayList;

import model.Inserzione;
import model.Offerta;

public class InserzioniAdapter extends BaseAdapter{
	
	private ArrayList<Inserzione> lista;
	private Context context;
	private LayoutInflater inflate;
	/**
	 * Static, so shared by all instances; each new adapter reloads and replaces both fonts.
	 */
	private static Typeface font;
	private static Typeface font2;
	private ImageLoader imageLoader;
	DisplayImageOptions options;
	private  DataBase db;
	private  SQLiteDatabase sqlite;
	/**
	 * Turns on the favourite lookup and toggle; without it getView never touches the database.
	 */
	private boolean isOfferte;
	/**
	 * May be null; it is refreshed only after a favourite is removed, not after one is added.
	 */
	private PreferitiFragment fragment_preferiti;
	/**
	 * The values 0, 1 and 2 pick the background; 0 alone shows the distance, and 2 neither forces
	 * the favourite icon on nor attaches the tap handler.
	 */
	private int type;
	
	/**
	 * Costruttore 
	 * Prepara inflater, caricatore delle immagini e font
	 * @param context oggetto Context per identificare modo sotto il quale avviene l'esecuzone del codice
	 */
	public InserzioniAdapter(Context context, ArrayList<Inserzione> lista,boolean isOfferte,DataBase db, SQLiteDatabase sql, PreferitiFragment fragment_preferiti,int type){
		this.context=context;
		this.lista=lista;
		this.type=type;
		this.isOfferte=isOfferte;
		this.db=db;
		this.sqlite=sql;
		this.fragment_preferiti=fragment_preferiti;
		inflate=LayoutInflater.from(context);
		
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		 // Unlike the events list, an empty URI or a failed load shows the photo_vuota drawable;
		 // the transparent color is only the loading placeholder.
		 options = new DisplayImageOptions.Builder().showImageOnLoading(android.R.color.transparent)
				 .showImageForEmptyUri(R.drawable.photo_vuota).showImageOnFail(R.drawable.photo_vuota)
				 .cacheInMemory(true)
			.cacheOnDisc(false).considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(200)).build();
		
        font2=Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Light.ttf");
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
	 * Metodo che crea la view della riga per l'inserzione nella posizione indicata.
	 * @param position posizione dell'inserzione nella lista
	 * @param convertView view riciclata, riutilizzata se presente
	 * @param parent
	 * @return la view contenuta nella cella appena aggiunta
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null)
			convertView=inflate.inflate(R.layout.inserzioni_row_lista,null,false);

		final Inserzione ins=lista.get(position);
		
		// A type outside 0 to 2 leaves whatever background the inflated or recycled row already
		// has.
		if(type==0)
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_list_inserzioni));
		else if(type==1)
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_list_offerte));
		else if(type==2)
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_list_preferiti));
		
		  TextView titolo=(TextView)convertView.findViewById(R.id.text_titolo_inserzione);
		  TextView descrizione=(TextView)convertView.findViewById(R.id.text_descrizione_inserzione);
		  TextView distanza=(TextView)convertView.findViewById(R.id.text_distanza_inserzione);

		  titolo.setTypeface(font);
		  descrizione.setTypeface(font2);
		  distanza.setTypeface(font2);
		
		  titolo.setText(ins.getRagioneSociale());
	
		  descrizione.setText(ins.getDescrizione());
	
		  ImageView image=(ImageView)convertView.findViewById(R.id.imagine_lista);
		    // displayImage loads asynchronously, showing the transparent placeholder until the
		    // logo arrives.
		    imageLoader.displayImage(ins.getLogo(),image,options);
		  
		    final ImageView preferiti=(ImageView)convertView.findViewById(R.id.immagine_preferiti);
		   
		  //se stiamo analizzando le inserzioni  

		 if(type==0 && !ins.getDistanza().equals("")){
			 
			  // The distance appears only for type 0 with a non-empty distance string; getDistanza
			  // must not return null, or the equals check throws.
			  distanza.setVisibility(View.VISIBLE);
			 
			   // Keeps at most the first four characters: "12.3456" becomes "12.3" and "3" stays
			   // "3", giving "dista 12.3 km".
			   String dista=ins.getDistanza().substring(0, Math.min(4, ins.getDistanza().length()));
			   distanza.setText("dista "+dista+" km");
			   // The description gets two lines beside the distance and three when the distance is
			   // hidden.
			   descrizione.setMaxLines(2);
		   }
		 else{
			   // A reused row may still show the distance of the item it held before.
			   distanza.setVisibility(View.GONE);
			   descrizione.setMaxLines(3);
		   }
		   
		 if(isOfferte){
			   Cursor cursor=sqlite.query("offerte_preferiti",null,
					   "cod_offerta =?",new String[]{ins.getCodOfferta()}, null,null,null);
	          // One match shows the icon except in type 2, and zero matches hide it. Any other
	          // count leaves the icon as the row already had it.
	          if(cursor.getCount()==1) {
	        	  if(type!=2)
	        	  preferiti.setVisibility(View.VISIBLE);
	          }
	          else if(cursor.getCount()==0)
	        	  preferiti.setVisibility(View.GONE);
	          // The cursor is closed here; the tap handler runs its own query later.
	          cursor.close();
	          
	          if(type!=2)
	          image.setOnClickListener(new View.OnClickListener() {
				
				// The table is queried again at tap time, so the toggle acts on the current
				// favourite state rather than the state seen when the row was bound.
				@Override
				public void onClick(View v) {
					//query sul database se c'e' lo cancella altrimenti lo aggiunge
					
					Cursor cursor=sqlite.query("offerte_preferiti",null,
							   "cod_offerta = ?"
										,new String[]{ins.getCodOfferta()}, null,null,null);
					//se cè stata una ripsosta cancella altrimenti aggiungi puntatore al database 
					if(cursor.getCount()==1){
						// Deletes every row with this offer code, not just one.
						sqlite.delete("offerte_preferiti","cod_offerta =?",
								new String[]{ ins.getCodOfferta() });
						cursor.close();
						preferiti.setVisibility(View.GONE);
						if(fragment_preferiti!=null)
							fragment_preferiti.refresh();
						Toast.makeText(context,"offereta eliminata dai preferiti", Toast.LENGTH_SHORT).show();
					}
					else{
						cursor.close();
					
						// The favourite is built from the offerte table, not from the Inserzione
						// in the row. If that table has no single match, nothing is inserted and
						// no message is shown.
						cursor=sqlite.query("offerte",null,
								   "cod_offerta = ?"
											,new String[]{ins.getCodOfferta()}, null,null,null);
					
					Log.i("count item in preferiti", cursor.getCount()+" "+cursor.getColumnCount());
					
					if(cursor.getCount()==1){
						Offerta offerta= new Offerta();
						// The cursor starts before the first row, so moveToFirst is required
						// before any getString.
						cursor.moveToFirst();
						
						offerta.setCodOfferta(cursor.getString(cursor.getColumnIndex("cod_offerta")));
						offerta.setTipologia(cursor.getString(cursor.getColumnIndex("tipologia")));
						offerta.setCodCategoria(cursor.getString(cursor.getColumnIndex("cod_categoria")));
						offerta.setCodInserzionista(cursor.getString(cursor.getColumnIndex("cod_inserzionista")));
						offerta.setTitolo(cursor.getString(cursor.getColumnIndex("titolo")));
						offerta.setDescrizione(cursor.getString(cursor.getColumnIndex("descrizione")));
						offerta.setSconto(cursor.getString(cursor.getColumnIndex("sconto")));
						offerta.setPrezzo(cursor.getString(cursor.getColumnIndex("prezzo")));
						offerta.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
						offerta.setLng(cursor.getDouble(cursor.getColumnIndex("lng")));
						offerta.setData(cursor.getString(cursor.getColumnIndex("data")));
						offerta.setDataTimeStamp(cursor.getString(cursor.getColumnIndex("data_timestamp")));
						// The column is read as "regiona_sociale" and written under the same name
						// below, so both must match the tables' schema.
						offerta.setRagioneSociale(cursor.getString(cursor.getColumnIndex("regiona_sociale")));
						offerta.setIndirizzo(cursor.getString(cursor.getColumnIndex("indirizzo")));
						offerta.setTelefono(cursor.getString(cursor.getColumnIndex("telefono")));
						offerta.setEmail(cursor.getString(cursor.getColumnIndex("email")));
						offerta.setSito(cursor.getString(cursor.getColumnIndex("sito")));
						offerta.setFoto(cursor.getString(cursor.getColumnIndex("foto")));
						offerta.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
						
						ContentValues values= new ContentValues();
						// Only the single insert runs inside the transaction; calling
						// setTransactionSuccessful before endTransaction commits it.
						sqlite.beginTransaction();
						 
						values.put("cod_offerta", offerta.getCodOfferta());
						values.put("tipologia",offerta.getTipologia());
						values.put("cod_inserzionista", offerta.getCodInserzionista());
						values.put("cod_categoria", offerta.getCodCategoria());
						values.put("titolo", offerta.getTitolo());
						values.put("descrizione", offerta.getDescrizione());
						values.put("sconto", offerta.getSconto());
						values.put("prezzo", offerta.getPrezzo());
						values.put("lat", offerta.getLat());
						values.put("lng", offerta.getLng());
						values.put("data", offerta.getData());
						values.put("data_timestamp", offerta.getDataTimestamp());
						values.put("regiona_sociale", offerta.getRagioneSociale());
						values.put("indirizzo", offerta.getIndirizzo());
						values.put("telefono", offerta.getTelefono());
						values.put("email", offerta.getEmail());
						values.put("sito", offerta.getSito());
						values.put("foto", offerta.getFoto());
						values.put("logo", offerta.getLogo());
						 
						 // insert returns -1 instead of throwing on a constraint failure, and the
						 // icon and message below still follow.
						 sqlite.insert("offerte_preferiti", null, values);
						 sqlite.setTransactionSuccessful();
						 sqlite.endTransaction();
						 preferiti.setVisibility(View.VISIBLE);
						 Toast.makeText(context,"offereta aggiunta nei preferiti", Toast.LENGTH_SHORT).show();
					}
					// Closes the offerte cursor in both outcomes; the favourites cursor was
					// already closed in each branch above.
					cursor.close();
				}}
			});
		 }

        return convertView;
	}
}
