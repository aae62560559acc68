/*
 * Downloads all offers on a background thread with an AsyncTask. On the UI thread, it maps each
 * JSON object onto an Offerta and then inserts every offer into the offers table inside one
 * transaction. The writable database comes from the caller and is used as given. After a non-null
 * reply the location service is started, whether or not parsing succeeded.
 */
package synonix;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import database.DataBase;

import java.util.ArrayList;

import model.Offerta;
import model.Util;
import model.XMLParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.ServiceLocation;

public class GetOfferte extends AsyncTask<String, Void, String>
{
	/**
	 * The caller opens and owns this database, and this class neither opens nor closes it.
	 */
	private SQLiteDatabase sqlite;
	private Context context;
	private DataBase db;
	public GetOfferte(Context context,SQLiteDatabase sqlite,DataBase db) 
	{
		this.context=context;
		this.sqlite=sqlite;
		this.db=db;
	}
	@Override
	protected String doInBackground(String... params) 
	{
		XMLParser xml=new XMLParser();
		// This network call runs on the worker thread, and its string becomes the result passed to
		// onPostExecute.
		String result=xml.getOfferte(Util.API_GET_OFFERTE,"0","0");
		return result;
	}
	@Override
	protected void onPostExecute(String result) {
		
		super.onPostExecute(result);
		// With a null reply nothing is parsed or inserted, and the service is not started.
		if(result!=null)
		{
			JSONArray ja;
			try {
				ja = new JSONArray(result);
			
			JSONObject jo;
			Offerta offerta;
			
			ArrayList<Offerta>offerte=new ArrayList<Offerta>();
			for(int i=0;i<ja.length();i++)
			{
				Log.i("offerta", i+"");
				offerta=new Offerta();
				jo=ja.getJSONObject(i);
				// Each field is copied only when its key is present; otherwise the Offerta keeps
				// whatever value it already holds.
				if(jo.has("CodOfferta"))
					offerta.setCodOfferta(jo.getString("CodOfferta"));
				if(jo.has("Tipologia"))
					offerta.setTipologia(jo.getString("Tipologia"));
				if(jo.has("CodInserzionista"))
					offerta.setCodInserzionista(jo.getString("CodInserzionista"));
				// The code is read as an int and stored as text. A value that cannot be read as an
				// int throws JSONException, which ends parsing before any row is inserted.
				if(jo.has("CodCategoria"))
					offerta.setCodCategoria(Integer.toString(jo.getInt("CodCategoria")));
				if(jo.has("TitoloOfferta"))
					offerta.setTitolo(jo.getString("TitoloOfferta"));
				if(jo.has("DescOfferta"))
					offerta.setDescrizione(jo.getString("DescOfferta"));
				if(jo.has("Sconto"))
					offerta.setSconto(jo.getString("Sconto"));
				if(jo.has("Prezzo"))
					offerta.setPrezzo(jo.getString("Prezzo"));
				
				if(jo.has("CoordinateGPS"))
				{
					// The coordinates array is read positionally: index 0 is latitude and index 1
					// is longitude.
					JSONArray coordinate=jo.getJSONArray("CoordinateGPS");
					offerta.setLat(coordinate.getDouble(0));
					offerta.setLng(coordinate.getDouble(1));
				}
				if(jo.has("DataScadenza"))
					offerta.setData(jo.getString("DataScadenza"));
				if(jo.has("TimestampScadenza"))
					offerta.setDataTimeStamp(jo.getString("TimestampScadenza"));
				if(jo.has("RagioneSociale"))
					offerta.setRagioneSociale(jo.getString("RagioneSociale"));
				
				if(jo.has("Indirizzo"))
					offerta.setIndirizzo(jo.getString("Indirizzo"));
				// The address is built up by appending CAP, locality and province, each after a
				// space. For example, Indirizzo "A", CAP "B" and NomeLocalita "C" give "A B C".
				if(jo.has("CAP"))
					offerta.setIndirizzo(offerta.getIndirizzo()+" "+jo.getString("CAP"));
				if(jo.has("NomeLocalita"))
				{
					offerta.setIndirizzo(offerta.getIndirizzo()+" "+jo.getString("NomeLocalita"));
					offerta.setLocalita(jo.getString("NomeLocalita"));
				}
				if(jo.has("SiglaProvincia"))
					offerta.setIndirizzo(offerta.getIndirizzo()+" "+jo.getString("SiglaProvincia"));
				
				if(jo.has("Telefono"))
					offerta.setTelefono(jo.getString("Telefono"));
				if(jo.has("Email"))
					offerta.setEmail(jo.getString("Email"));
				if(jo.has("SitoInternet"))
					offerta.setSito(jo.getString("SitoInternet"));
				if(jo.has("Photos"))
					offerta.setFoto(jo.getString("Photos"));
				if(jo.has("Logo"))
					offerta.setLogo(jo.getString("Logo"));
				
				offerte.add(offerta);
			}
			// One ContentValues is reused for every row. Each loop puts the same keys, so each
			// row's values replace the previous row's values.
			ContentValues values=new ContentValues();
			// Grouping the inserts in one transaction commits all rows together instead of one
			// commit per row.
			sqlite.beginTransaction();
			for(Offerta o:offerte)
			{
				values.put(DataBase.key_cod_offerta, o.getCodOfferta());
				values.put(DataBase.key_tipologia, o.getTipologia());
				values.put(DataBase.key_cod_inserzionista, o.getCodInserzionista());
				values.put(DataBase.key_cod_categoria, o.getCodCategoria());
				values.put(DataBase.key_titolo, o.getTitolo());
				values.put(DataBase.key_descrizione, o.getDescrizione());
				values.put(DataBase.key_sconto, o.getSconto());
				values.put(DataBase.key_prezzo, o.getPrezzo());
				values.put(DataBase.key_lat, o.getLat());
				values.put(DataBase.key_lng, o.getLng());
				values.put(DataBase.key_data_scadenza, o.getData());
				values.put(DataBase.key_data_scadenza_timestamp, o.getDataTimestamp());
				values.put(DataBase.key_ragione_sociale, o.getRagioneSociale());
				values.put(DataBase.key_indirizzo, o.getIndirizzo());
				values.put(DataBase.key_telefono, o.getTelefono());
				values.put(DataBase.key_email, o.getEmail());
				values.put(DataBase.key_photos, o.getFoto());
				values.put(DataBase.key_nome_localita, o.getLocalita());
				values.put(DataBase.key_logo_uri, o.getLogo());
				Log.i("insert offerta", values.toString());
				// Because cod_offerta is the primary key, inserting a code that already exists
				// makes insert return -1. The stored row keeps its old values.
				sqlite.insert(DataBase.nome_tabella, null, values);
			}
			sqlite.setTransactionSuccessful();
			sqlite.endTransaction();
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			// The service starts even when a JSONException ended parsing, as long as the reply was
			// non-null.
			Intent intent=new Intent(context,ServiceLocation.class);
			context.startService(intent);
		}
	}
	
}
