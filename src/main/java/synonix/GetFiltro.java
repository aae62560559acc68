/*
 * Fetches a filter list over the network with an AsyncTask and replaces the contents of lists held
 * by an AgendaFragment. onPreExecute shows a progress dialog on the UI thread, and doInBackground
 * posts to the stored url through XMLParser. onPostExecute parses the reply as a JSON array on the
 * UI thread. The dove branch, the cosa branch, a parse error and a null reply each dismiss the
 * dialog. The fragment and context are static, so every instance writes into the fragment passed
 * to the most recently constructed task.
 */
package synonix;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import fragment.AgendaFragment;

import java.util.ArrayList;

import model.SezioneAgenda;
import model.XMLParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one filter list from url on a background thread and fills the fragment's lists. tipo
 * "dove" fills lista_dove, tipo "cosa" fills lista_cosa and sottocategorie.
 */
public class GetFiltro extends AsyncTask<String, Void, String>
{
	/**
	 * This field is static and is overwritten by each constructor call, so it is shared by all
	 * instances.
	 */
	private static Context context;
	private String url;
	private String tipo;
	private static AgendaFragment fragment;
	private final ProgressDialog dialog;
	public GetFiltro(AgendaFragment fragment,Context context,String url,String tipo) 
	{
		GetFiltro.fragment=fragment;
		GetFiltro.context=context;
		this.url=url;
		this.tipo=tipo;
		dialog = new ProgressDialog(context);
		dialog.setMessage("caricamento...");
		
	}
	@Override
	protected String doInBackground(String... params) 
	{
		// The request goes to the url given to the constructor, not to any execute argument.
		XMLParser xml=new XMLParser();
		String result=xml.getFromUrlPost(url);
		return result;
	}
	@Override
	protected void onPostExecute(String result) 
	{
		super.onPostExecute(result);
		// With no reply, only the dialog is dismissed and the fragment lists keep their previous
		// contents.
		if(result!=null)
		{
			try 
			{
				ArrayList<String> lista=new ArrayList<String>();
				ArrayList<SezioneAgenda> list=new ArrayList<SezioneAgenda>();
				JSONArray ja=new JSONArray(result);
				if(tipo.equals("dove"))
				{
					for(int i=0;i<ja.length();i++)
					{
						// Empty strings are dropped and NESSUNO is put first. For example,
						// ["X","","Y"] becomes ["NESSUNO","X","Y"].
						if(!ja.getString(i).equals(""))
							lista.add(ja.getString(i));
					}
					lista.add(0, "NESSUNO");
					// The list held by the fragment is refilled in place instead of being replaced
					// by a new object.
					fragment.lista_dove.clear();
					fragment.lista_dove.addAll(lista);
					stopLoadingDialog();
					
				}
				else if(tipo.equals("cosa"))
				{
					JSONObject jo;
					// This holds the section currently being collected. Rows must arrive grouped
					// by NomeSezione. A name that returns after another section is added to list
					// again, and its map entry is overwritten.
					String nomeSezione="";
					String nome;
					fragment.sottocategorie.clear();
					SezioneAgenda sotto;
					SezioneAgenda sez;
					ArrayList<SezioneAgenda> sottosezione=new ArrayList<SezioneAgenda>();
					for(int i=0;i<ja.length();i++)
					{
						jo=ja.getJSONObject(i);
						sez=new SezioneAgenda();
						sotto=new SezioneAgenda();
						
						if(jo.has("NomeSezione"))
						{
							nome=jo.getString("NomeSezione");
							if(!nomeSezione.equals(nome))
							{
								// a new section starts: store the subsections collected for the previous one
								if(sottosezione.size()>1)
								{
									// Only groups of two or more subsections are stored, which
									// also keeps the get(1) in the log in range. A section with a
									// single subsection gets no map entry.
									fragment.sottocategorie.put(nomeSezione, sottosezione);
									Log.i(nomeSezione, sottosezione.get(0).getNome()+" "+sottosezione.get(1).getNome());
	
								}
								// A fresh list is started so that the list already put in the map
								// is not extended with the next section's rows.
								sottosezione=new ArrayList<SezioneAgenda>();
								nomeSezione=nome;
								sez.setNome(jo.getString("NomeSezione"));
								sez.setCodice(jo.getString("CodSezione"));
								list.add(sez);
								// A subsection is skipped when its name is empty or equals its
								// section name. For example, a row with section "A" and subsection
								// "A" adds only section A.
								if(!jo.getString("NomeSottosezione").equals("")&&!jo.getString("NomeSottosezione").equals(jo.getString("NomeSezione")))
								{
									sotto.setNome(jo.getString("NomeSottosezione"));
									sotto.setCodice(jo.getString("CodSottosezione"));
									sottosezione.add(sotto);
								}
								
							}
							else
							{
								if(!jo.getString("NomeSottosezione").equals("")&&!jo.getString("NomeSottosezione").equals(jo.getString("NomeSezione")))
								{
									sotto.setNome(jo.getString("NomeSottosezione"));
									sotto.setCodice(jo.getString("CodSottosezione"));
									Log.i("add",sotto.getNome());
									sottosezione.add(sotto);
								}
							}
						}
					}
					// No following row triggers the store for the last section, so its group is
					// flushed here.
					if(sottosezione.size()>1) fragment.sottocategorie.put(nomeSezione, sottosezione);
					stopLoadingDialog();
					// A NESSUNO entry with no code is put at index 0, ahead of the sections from
					// the server.
					sez=new SezioneAgenda();
					sez.setNome("NESSUNO");
					list.add(0, sez);
					fragment.lista_cosa.clear();
					fragment.lista_cosa.addAll(list);
				}
			}
			catch (JSONException e) 
			{
				
				// A parse error inside the cosa loop leaves sottocategorie cleared and partly
				// refilled, while lista_cosa keeps its old contents.
				e.printStackTrace();
				stopLoadingDialog();
			}
		}
		else
		{
			stopLoadingDialog();
		}
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		startLoadingDialog();
		
	}
	private void startLoadingDialog() 
	{
		dialog.show();
	}
	private void stopLoadingDialog() 
	{
		dialog.dismiss();
	}
	
	

}
