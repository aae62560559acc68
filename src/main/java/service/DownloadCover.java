/*
 * Downloads a set of cover images into one folder. doInBackground takes the folder path as
 * params[0] and fetches a JSON array from the cover API. onPostExecute runs on the UI thread,
 * reads each element's cover_url and starts one nested Download task per element. Each Download
 * streams its URL into the folder under the URL's last path segment and updates one notification,
 * which a polling thread started in showNotifica also refreshes. The folder, file name, counter
 * label, sizes and notification objects are static fields shared by every instance and every
 * Download.
 */
package service;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import it.lanlaria.occhismartphone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import model.Util;
import model.XMLParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadCover extends AsyncTask<String, Void, String> {

	
	private static NotificationManager mNotifyManager;
	private static NotificationCompat.Builder mBuilder;
	private static int id = 177 ;
	/**
	 * Set in doInBackground and read by every Download; onPostExecute starts the downloads, so it
	 * is already set when they run.
	 */
	private static String cartella_path ;
	private static int totalSize;
	private static int downloadedSize;
	private static ArrayList<String> url_cover= new ArrayList<String>();
	private static final int DOWNLOAD_BUFFER_SIZE = 4096;
	private static Context context;
	/**
	 * Label such as "3/5" for the third of five entries, set on the UI thread just before each
	 * Download starts and shown in the notification title.
	 */
	private static String count;
	/**
	 * Keeps the leading "/" from lastIndexOf, so ".../img/a.jpg" gives "/a.jpg" and cartella_path
	 * + nome_file needs no separator.
	 */
	private static String nome_file ; 

	
	public DownloadCover(Context context){
		this.context = context;
	}
	
    @Override
    protected String doInBackground(String... params) {
    	cartella_path = params[0];
    	XMLParser xml = new XMLParser();
	    String result = xml.getCover(Util.API_GET_COVER);
	    return result;
    }
    
    @Override
    protected void onPostExecute(String result) {
    	super.onPostExecute(result);
    	if(result!=null){
    		// A new list on each run, so URLs from an earlier run do not pile up.
    		url_cover = new ArrayList<String>();
    		JSONArray ja;
			try {
				ja = new JSONArray(result);
				for(int i =0; i< ja.length();++i){
		    		JSONObject jo = ja.getJSONObject(i);
					url_cover.add(jo.getString("cover_url"));
					count = (i+1)+"/"+ja.length();
					new Download().execute(jo.getString("cover_url"));
		    		
				} 	
			
			} catch (JSONException e) {
				
				// A bad element ends the loop; Download tasks already started keep running.
				e.printStackTrace();
			}
    	}
    }
    
    private class Download extends AsyncTask<String, Void, String> {

		/**
		 * Stays null until the target passes the folder check, so the catch blocks delete only a
		 * file this task chose.
		 */
		File file;
		
		@Override
		protected String doInBackground(String... params) {
			try {
				// A URL with no "/" gives lastIndexOf -1, so substring throws; the last catch
				// handles it with file still null.
				nome_file = params[0].substring(params[0].lastIndexOf("/"),params[0].length());
				URL url = new URL(params[0]);
				URLConnection urlConnection = url.openConnection();
				
				urlConnection.setUseCaches(false);
				urlConnection.connect();
				File cartella = new File(cartella_path);
				if (!cartella.exists())
					cartella.mkdirs();
				File target = new File(cartella_path+nome_file);
				// Canonical paths catch names such as "/../x" that would land outside the folder.
				if (!isInsideFolder(cartella, target))
					throw new IOException("Invalid file name: " + nome_file);
				file = target;
				if(file.exists()){
					file.delete();
				}
				// The file was just deleted, so this branch is skipped only when that delete
				// failed.
				if (!file.exists()) {
					Log.i("create file", file.getAbsolutePath());
					FileOutputStream fileOutput = new FileOutputStream(file);
					InputStream inputStream = urlConnection.getInputStream();
					totalSize = urlConnection.getContentLength();
					byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];
					int bufferLength = 0;
					// Reset so this download starts counting from zero.
					downloadedSize = 0;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
						showNotifica();
					while ((bufferLength = inputStream.read(buffer)) > 0) {
						fileOutput.write(buffer, 0, bufferLength);
						downloadedSize += bufferLength;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
							mBuilder.setProgress(totalSize, downloadedSize, false);
							mNotifyManager.notify(id, mBuilder.build());
						}
						Log.i("kb", Integer.toString(downloadedSize));
					}
					fileOutput.close();
					inputStream.close();
				}else{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
						mBuilder.setContentText("Download failed").setProgress(0,0,false);
						mNotifyManager.notify(id, mBuilder.build());
					}
					file.delete();
				}
			} catch (MalformedURLException e) {
				if (file != null)
					file.delete();
				e.printStackTrace();
			} catch (IOException e) {
				if (file != null)
					file.delete();
				e.printStackTrace();
			}catch (Exception e) {
				if (file != null)
					file.delete();
				e.printStackTrace();
			}
			return null;
		}
		
    }
	
	/**
	 * Appends the separator before the prefix test, so "/data/img2/a" does not count as inside
	 * "/data/img". A failure to resolve a canonical path gives false.
	 */
	private static boolean isInsideFolder(File dir, File f) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			return f.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Called from doInBackground. Posts the notification, then starts a thread that re-posts
	 * progress every 200 ms while downloadedSize is below totalSize. With totalSize -1 the loop
	 * ends at once and "Download complete" is shown straight away.
	 */
	protected void showNotifica() {
		mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle(count+" "+nome_file)
		.setContentText("Download in progress")
		.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setProgress(0,0,false);
		mNotifyManager.notify(id, mBuilder.build());

		// refreshes the progress bar until the download is over
		new Thread(new Runnable() {
		    public void run() {
		    	while(downloadedSize<totalSize  ) {
					mBuilder.setProgress(totalSize,downloadedSize,false);
					mNotifyManager.notify(id, mBuilder.build());
					Log.i("notifica", "notifica");
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
				}
				mBuilder.setContentText("Download complete").setProgress(100, 100, false);
				mNotifyManager.notify(id, mBuilder.build());
		    }}).start();

	}
}
