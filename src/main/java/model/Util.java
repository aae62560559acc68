/*
 * Collects static helpers for the app: endpoint URLs derived from one base address, network and
 * storage checks, a fixed category list, distance and month conversions, image download, file
 * copy, and Android notifications about offers. The two offer notifications wrap an Offerta as the
 * "offerta" extra of an Intent for OffertaDettaglioActivity. They key both the PendingIntent and
 * the notification on the offer code, so a later notice for the same offer replaces the earlier
 * one. ifShowNotificaScade keeps the only persistent state here, in the default SharedPreferences.
 */
package model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import it.lanlaria.occhismartphone.OffertaDettaglioActivity;
import it.lanlaria.occhismartphone.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Util {
	
	/**
	 * The base is read from the system property occhi.server, or the default when unset, once at
	 * class load; the URL strings below are concatenated from it at the same time, so changing the
	 * property later leaves them as they were.
	 */
	private static final String base=System.getProperty("occhi.server", "http://203.0.113.10:3000");
	public static String API_GET_EDIZIONI=base+"/editions";
	public static String API_GET_INSERZIONI=base+"/advertisers";
	public static String API_GET_INSERZIONI_BY_COD=base+"/advertisers/category";
	public static String API_GET_INSERZIONI_BY_STRING=base+"/advertisers/search";
	public static String API_GET_FARMACIE_BY_POSIZIONE=base+"/pharmacies/geo";
	public static String API_GET_FARMACIE=base+"/pharmacies";
	public static String API_GET_COVER=base+"/covers";
	public static String API_GET_EVENTI=base+"/agenda/query";
	public static String API_GET_DOVE_AGENDA=base+"/agenda/cities";
	public static String API_GET_SEZIONI_AGENDA=base+"/sections";
	public static String API_GET_OFFERTE=base+"/offers";
	public static String API_GET_OFFERTE_BY_STRING="";

	
	/**
	 * Returns true only when an active network exists and reports itself connected; no active
	 * network yields false rather than a null dereference.
	 */
	public static boolean isOnline(Context context) {
	    ConnectivityManager cm =
	        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo == null)
	    return false;
	    return netInfo.isConnected();
	}
	
	/**
	 * Returns a new list on each call with twelve categories in display order. The ids do not
	 * follow that order (the fifth entry has id 9, the seventh id 5), so look categories up by id,
	 * not by list index.
	 */
	public static ArrayList<Categoria> getCategorie(){
		ArrayList<Categoria> categorie=new ArrayList<Categoria>();
		
		Categoria cat=new Categoria();
		cat.setLabel("Beauty, health, wellness");
		cat.setImmagine("categoria_beauty");
		cat.setId(1);
		categorie.add(cat);
		
		Categoria cat1=new Categoria();
		cat1.setLabel("Casa");
		cat1.setImmagine("categoria_casa");
		cat1.setId(2);
		categorie.add(cat1);
		
		Categoria cat2=new Categoria();
		cat2.setLabel("Eventi e manifestazioni");
		cat2.setImmagine("categoria_eventi");
		cat2.setId(3);
		categorie.add(cat2);
		
		Categoria cat3=new Categoria();
		cat3.setLabel("Food, drink, hospitality");
		cat3.setImmagine("categoria_food");
		cat3.setId(4);
		categorie.add(cat3);
		
		Categoria cat4=new Categoria();
		cat4.setLabel("Immobili e edilizia");
		cat4.setImmagine("categoria_immobili");
		cat4.setId(9);
		categorie.add(cat4);
		
		Categoria cat5=new Categoria();
		cat5.setLabel("Moda");
		cat5.setImmagine("categoria_moda");
		cat5.setId(6);
		categorie.add(cat5);
		
		Categoria cat6=new Categoria();
		cat6.setLabel("Lavoro, corsi, formazione");
		cat6.setImmagine("categoria_lavoro");
		cat6.setId(5);
		categorie.add(cat6);
		
		Categoria cat7=new Categoria();
		cat7.setLabel("Tempo libero, sport, vacanze");
		cat7.setImmagine("categoria_tempolibero");
		cat7.setId(11);
		categorie.add(cat7);
		
		Categoria cat8=new Categoria();
		cat8.setLabel("Oro e gioielli");
		cat8.setImmagine("categoria_oro");
		cat8.setId(10);
		categorie.add(cat8);
		
		Categoria cat9=new Categoria();
		cat9.setLabel("Servizi");
		cat9.setImmagine("categoria_servizi");
		cat9.setId(12);
		categorie.add(cat9);
		
		Categoria cat10=new Categoria();
		cat10.setLabel("Motori");
		cat10.setImmagine("categoria_motori");
		cat10.setId(7);
		categorie.add(cat10);
		
		Categoria cat11=new Categoria();
		cat11.setLabel("Multimedia e Hi-tech");
		cat11.setImmagine("categoria_multimedia");
		cat11.setId(8);
		categorie.add(cat11);
		
		
		
		
		
		
		return categorie;
	};
	
	/**
	 * getCodOfferta must parse as an int, because it becomes both the PendingIntent request code
	 * and the notification id; a non-numeric code throws NumberFormatException before anything is
	 * shown. showNotificaScade uses the same id, so an expiry notice for an offer replaces this
	 * one and vice versa.
	 */
	public static void showNotifica(Context context,Offerta offerta){
		
		
		// The compact branch shows only the title as content text; the other branch adds the
		// description to the expanded text and the address as its summary.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {//la notifica compatta sui dispositivi prima della versione 3.0
            
            Intent intent=new Intent(context, OffertaDettaglioActivity.class);
			intent.putExtra("offerta", offerta);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	
			// FLAG_UPDATE_CURRENT with one request code per offer keeps one PendingIntent per
			// offer and refreshes its extras, so a tap opens the latest copy of that Offerta.
			// CLEAR_TOP with SINGLE_TOP brings an existing detail activity forward, clearing those
			// above it, instead of stacking another.
			PendingIntent pIntent = PendingIntent.getActivity(context, Integer.valueOf(offerta.getCodOfferta()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            
            
            Notification n  = new Notification(R.drawable.ic_launcher, "Individuata un'offerta nelle vicinanze", System.currentTimeMillis());

           
                n.flags = Notification.FLAG_AUTO_CANCEL;
                n.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
                
                n.setLatestEventInfo(context, "Individuata un'offerta nelle vicinanze", offerta.getTitolo(), pIntent);
            
            NotificationManager notificationManager =
              (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            
            notificationManager.notify(Integer.valueOf(offerta.getCodOfferta()), n);
            
            
        } else {
        	
        	//la notifica grande sui dispositivi successivi alla versione 3.0
            
            
        	Intent intent=new Intent(context, OffertaDettaglioActivity.class);
			intent.putExtra("offerta", offerta);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	
			PendingIntent pIntent = PendingIntent.getActivity(context, Integer.valueOf(offerta.getCodOfferta()), intent, PendingIntent.FLAG_UPDATE_CURRENT);


        	
        	   Notification.Builder mNotification=new Notification.Builder(context);
        	    mNotification.setStyle(new Notification.BigTextStyle(mNotification)
        	    .bigText(offerta.getTitolo()+": \n"+offerta.getDescrizione())
        	        .setBigContentTitle("Offerta individuata")
        	        .setSummaryText(offerta.getIndirizzo()))
        	    		 .setContentTitle("Offerta individuata")
        	     		 .setContentText(offerta.getTitolo())
        	     		 .setSmallIcon(R.drawable.ic_launcher)
        	     		 .setPriority(Notification.PRIORITY_MAX)
        	     		 .setAutoCancel(true)
        	     		 .setContentIntent(pIntent)
        	     		 .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
        	     		 .build();
        	
        	
        	NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                  
                  notificationManager.notify(Integer.valueOf(offerta.getCodOfferta()), mNotification.build());
		
	
	}
	
	}
	
	
	/**
	 * Follows the same flow, keys and NumberFormatException rule as showNotifica, but the text
	 * says the offer expires tomorrow. It keeps no record of having been shown;
	 * ifShowNotificaScade keeps that record.
	 */
	public static void showNotificaScade(Context context,Offerta offerta){
		
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {//la notifica compatta sui dispositivi prima della versione 3.0
            
            Intent intent=new Intent(context, OffertaDettaglioActivity.class);
			intent.putExtra("offerta", offerta);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	
			PendingIntent pIntent = PendingIntent.getActivity(context, Integer.valueOf(offerta.getCodOfferta()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            
            
            Notification n  = new Notification(R.drawable.ic_launcher, "Offerta in scadenza", System.currentTimeMillis());

           
                n.flags = Notification.FLAG_AUTO_CANCEL;
                n.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
                
                n.setLatestEventInfo(context, "Offerta in scadenza", "domani l'offerta "+offerta.getTitolo()+" scade", pIntent);
            
            NotificationManager notificationManager =
              (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            
            notificationManager.notify(Integer.valueOf(offerta.getCodOfferta()), n);
            
            
        } else {
        	
        	//la notifica grande sui dispositivi successivi alla versione 3.0
            
            
        	Intent intent=new Intent(context, OffertaDettaglioActivity.class);
			intent.putExtra("offerta", offerta);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	
			
			PendingIntent pIntent = PendingIntent.getActivity(context, Integer.valueOf(offerta.getCodOfferta()), intent, PendingIntent.FLAG_UPDATE_CURRENT);


        	
        	   Notification.Builder mNotification=new Notification.Builder(context);
        	    mNotification.setStyle(new Notification.BigTextStyle(mNotification)
        	    .bigText("domani l'offerta "+offerta.getTitolo()+" scade: \n"+offerta.getDescrizione())
        	        .setBigContentTitle("Offerta in scadenza")
        	        .setSummaryText(offerta.getIndirizzo()))
        	    		 .setContentTitle("Offerta in scadenza")
        	     		 .setContentText(offerta.getTitolo())
        	     		 .setSmallIcon(R.drawable.ic_launcher)
        	     		 .setPriority(Notification.PRIORITY_MAX)
        	     		 .setAutoCancel(true)
        	     		 .setContentIntent(pIntent)
        	     		 .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
        	     		 .build();
        	
        	
        	NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                  
                  notificationManager.notify(Integer.valueOf(offerta.getCodOfferta()), mNotification.build());
		
	
	}
	
	}
	
	
	/**
	 * Uses the spherical law of cosines to get the central angle in degrees, then converts it: 60
	 * arc minutes per degree, each arc minute taken as one nautical mile of 1852 m. Inputs are in
	 * degrees. Example: two equator points one degree of longitude apart give 1 degree, 60
	 * nautical miles, 111120 m.
	 */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {

		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
				+ Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
				* Math.cos(deg2rad(theta));
		// Rounding can take the sum just above 1 for identical points, where acos gives NaN.
		dist = Math.acos(Math.min(dist, 1.0));
		dist = rad2deg(dist);
		dist = dist * 60;

		dist = dist * 1852.0;
		return (dist);
	}

	private static double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	// :: This function converts radians to decimal degrees :::
	private static double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}
	
	/**
	 * Opens a blocking HTTP connection and decodes the whole body as an image. It returns null on
	 * any IOException, and decodeStream also gives null for bytes that are not a decodable image,
	 * so callers must handle null.
	 */
	public static Bitmap getBitmapFromURL(String strURL) {
	    try
	    {
	        URL url = new URL(strURL);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        connection.disconnect();
	        return myBitmap;
	    } catch (IOException e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	
	/**
	 * Matches month names ignoring case and numbers them backwards, Gennaio 12 down to Dicembre 1;
	 * any other name gives 0, and null throws. Example: "marzo" returns 10.
	 */
	public static int getNumByMese(String mese){
		int num=0;
		if(mese.compareToIgnoreCase("Gennaio")==0){
			num=12;
		}else if(mese.compareToIgnoreCase("Febbraio")==0){
			num=11;
		}else if(mese.compareToIgnoreCase("Marzo")==0){
			num=10;
		}else if(mese.compareToIgnoreCase("Aprile")==0){
			num=9;
		}else if(mese.compareToIgnoreCase("Maggio")==0){
			num=8;
		}else if(mese.compareToIgnoreCase("Giugno")==0){
			num=7;
		}else if(mese.compareToIgnoreCase("Luglio")==0){
			num=6;
		}else if(mese.compareToIgnoreCase("Agosto")==0){
			num=5;
		}else if(mese.compareToIgnoreCase("Settembre")==0){
			num=4;
		}else if(mese.compareToIgnoreCase("Ottobre")==0){
			num=3;
		}else if(mese.compareToIgnoreCase("Novembre")==0){
			num=2;
		}else if(mese.compareToIgnoreCase("Dicembre")==0){
			num=1;
		}
		
		return num;
		
	}
	/**
	 * The fixed id 101 makes each call replace the previous general notice rather than add one;
	 * the PendingIntent wraps an empty Intent with request code 0.
	 */
	public static void showNotificaGeneral(Context context,String message){
		NotificationManager nm = (NotificationManager)
		context.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence from = "Offerte in zona";
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
		Notification notif = new Notification(R.drawable.ic_launcher, "Offerte in zona", System.currentTimeMillis());

		 // Flags and defaults are OR-ed in, so bits already set on the notification stay set.
		 notif.flags |= Notification.FLAG_AUTO_CANCEL;
		 notif.defaults |= Notification.DEFAULT_VIBRATE;
	     notif.defaults |= Notification.DEFAULT_SOUND;
		notif.setLatestEventInfo(context, from, message, contentIntent);
		nm.notify(101, notif);
		
	}
	/**
	 * Does nothing when source is missing; otherwise it creates or truncates target and streams
	 * the file through one buffer. Output is closed before input and any close error is swallowed,
	 * while read and write errors propagate as IOException.
	 */
	public static void copy(File  source, File target)
            throws IOException {
        if (source.exists()) {
            long length = source.length();
            // Buffer at most .5M
            int bufsize = (int) adjust((int) length, 1024.0f, 512 * 1024.0f);
            // Example: a 10240-byte file gets a 10240-byte buffer, a 3-byte file is raised to 1024
            // bytes, and a 5 MB file is capped.
            byte[] buf = new byte[bufsize];
            InputStream ins = null;
            OutputStream outs = null;
            try {
                ins = new FileInputStream(source);
                outs = new FileOutputStream(target);
            
        // Read from the input until there is nothing more to read
        for (int l = ins.read(buf); l > -1; l = ins.read(buf)) {
            outs.write(buf, 0, l);
        }
            } finally {
                if (outs != null) {
                    try {
                        outs.close();
                    } catch (IOException e) {
                    }
                }
                if (ins != null) {
                    try {
                        ins.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }
	/**
	 * Clamps value into [min, max]; if min exceeds max the result is max. Example: adjust(3, 1024,
	 * 524288) gives 1024.
	 */
	public static float adjust(float value, float min, float max) {
        return Math.min(Math.max(min,  value), max);
    }
	/**
	 * Returns true only for a readable and writable mount; read-only media and every other state
	 * give false.
	 */
	public static boolean ifSdMounted() {
		boolean ifMounted = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			ifMounted = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media

		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
		}
		return ifMounted;
	};
	
	/**
	 * Returns true the first time it sees an offer code and false after that, remembering seen
	 * codes in the preference offerte_scadute with each code ending in ';'. Example: stored "12;"
	 * and code "7" gives true and stores "12;7;"; a second call with "7" gives false and writes
	 * nothing. Each true result commits synchronously.
	 */
	public static boolean ifShowNotificaScade(Context context,String cod_offerta){
		
		boolean show=true;
		SharedPreferences shared=PreferenceManager.getDefaultSharedPreferences(context);
		
		if(shared.getString("offerte_scadute", null)==null){
			
			shared.edit().putString("offerte_scadute", cod_offerta+";").commit();
		}else{
			
			String offerte=shared.getString("offerte_scadute", null);
			
			if(ifPresent(offerte,cod_offerta)){
				show=false;
				
			}else{
				shared.edit().putString("offerte_scadute", offerte+cod_offerta+";").commit();
				
			}
		}
		
		
		
		
		
		return show;
		
		
		
	};
	
	/**
	 * Compares whole tokens, so code "1" does not match a stored "12"; split drops the trailing
	 * empty token left by the final ';'.
	 */
	private static boolean ifPresent(String offerte,String cod_offerta){
		boolean present=false;
		String[] codici=offerte.split(";");
		for(String codice:codici){
			
			if(codice.equals(cod_offerta)){
				present=true;
				break;
			}
			
		}
		
		return present;
		
	}

	

}
