/*
 * Sends the app's server requests with HttpURLConnection. Each public method chooses GET or POST
 * and flattens its arguments into name/value pairs for richiesta. richiesta builds the query
 * string, opens the connection, checks the status and reads the whole body into a UTF-8 string.
 */
package model;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The HTTP calls to the server. Each answers the response body as text, or null on any failure
 * (a status that is not 2xx, an IOException). Parameters go in the query string, UTF-8 encoded;
 * lists are joined with commas.
 */
public class XMLParser {
	
	public String getXmlFromUrlEdizioni(String url){
		return richiesta("GET", url);
	}
	
	public String getCover(String url){
		return richiesta("GET", url);
	}
	
	/**
	 * POST with an empty form body.
	 */
	public String getFromUrlPost(String url){
		return richiesta("POST", url);
	}
	
	public String getOfferte(String url, String lat, String lng){
		return richiesta("GET", url, "lat", lat, "lng", lng);
	}
	
	public String getEventi(String url, ArrayList<String> sezioni, ArrayList<String> sottosezioni, ArrayList<String> localita, String data){
		return richiesta("GET", url, "sezioni", TextUtils.join(",", sezioni), "sottosezioni", TextUtils.join(",", sottosezioni),
				"localita", TextUtils.join(",", localita), "data", data);
	}
	
	public String getInserzioniByCat(String url, int id, double lat, double lng){
		// String.valueOf gives the plain decimal form, so 45.7668 is sent as lat=45.7668.
		return richiesta("GET", url, "id", String.valueOf(id), "lat", String.valueOf(lat), "lng", String.valueOf(lng));
	}
	
	public String getInserzioniOrOfferteByString(String url, String cerca){
		return richiesta("GET", url, "cerca", cerca);
	}
	
	public String getFarmacieByPosizione(String url, double lat, double lng){
		return richiesta("GET", url, "lat", String.valueOf(lat), "lng", String.valueOf(lng));
	}
	
	/**
	 * parametri alternates names and values.
	 */
	private String richiesta(String metodo, String url, String... parametri){
		HttpURLConnection conn = null;
		try {
			StringBuilder query = new StringBuilder();
			// Steps by two over name/value pairs, and only the values are URL-encoded. For example
			// ("lat","45.7","lng","11.7") gives ?lat=45.7&lng=11.7.
			for(int i=0; i<parametri.length; i+=2){
				query.append(i==0 ? "?" : "&").append(parametri[i]).append("=").append(URLEncoder.encode(parametri[i+1], "UTF-8"));
			}
			// The first pair always opens with "?", so url is expected to carry no query of its
			// own.
			conn = (HttpURLConnection) new URL(url+query).openConnection();
			conn.setRequestMethod(metodo);
			if(metodo.equals("POST")){
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// Closing the output stream without writing anything sends the POST with an empty
				// body.
				conn.getOutputStream().close();
			}
			// Integer division keeps the hundreds digit, so 200 and 204 pass while 304 and 404
			// give 3 and 4 and return null.
			if(conn.getResponseCode()/100 != 2) return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int letti;
			// Copies in 4 KB chunks until read answers -1 at end of stream, so the body length is
			// never limited by the buffer.
			while((letti = in.read(buffer)) != -1){
				out.write(buffer, 0, letti);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every exit, whether the body is returned, the status is rejected or an
			// IOException is caught.
			if(conn != null) conn.disconnect();
		}
	}

}
