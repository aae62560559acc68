/*
 * On each connectivity broadcast, checks whether a wifi or mobile network is available. When
 * neither is, it wipes the default shared preferences except three values, which are read first
 * and written back.
 */
package service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {

	private static Context context;
	private static String ifFoto;
	@Override
	public void onReceive(final Context context, final Intent intent) {
		this.context = context;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// a device without a wifi or a mobile radio has no info for it
		if((wifi != null && wifi.isAvailable()) || (mobile != null && mobile.isAvailable())){
			Log.i("Netowk Available ", "*******");
		}else{
			Log.i("Netowk Not Available ", "*******");
			// keep only these preferences when the network is gone
			int mese = prefs.getInt("mese",0);
			String citta = prefs.getString("città", ".....");
			String offerte_scadute = prefs.getString("offerte_scadute", null);
			// Each value was read before clear, so a missing mese or città comes back as its
			// default, 0 or ".....".
			prefs.edit().clear().commit();
			prefs.edit().putInt("mese", mese).commit();
			prefs.edit().putString("città", citta).commit();
			prefs.edit().putString("offerte_scadute", offerte_scadute).commit();
		}
	}
}
