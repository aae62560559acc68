/*
 * Runs in the background, listening for location fixes. It loads offers from the local "offerte"
 * table, keeps them sorted by distance from the latest fix, and notifies the user when the nearest
 * ones come within a radius. Updates start on the network provider, with GPS as fallback, every 30
 * s. updateArrayOfferte then switches to continuous GPS within 3000 m of the nearest offer and to
 * 5-minute updates beyond it. The state lives in static fields shared with the static helpers.
 * Each offer's notify flag is kept in the "notifiche" table, so it fires once until the user moves
 * more than 5000 m away.
 */
package service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import database.DataBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import model.Offerta;
import model.Util;

public class ServiceLocation extends Service implements LocationListener {

    private LocationManager locationManager;
    /**
     * Cached offers, loaded lazily when empty and re-sorted nearest first after every fix; static,
     * so it outlives a single service instance in the same process.
     */
    private static ArrayList<Offerta> offerte = new ArrayList<Offerta>();
    private static boolean inZone = false;
    public static boolean startGpe = false;
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    private static Context context;
    private static Location locationBest;
    private static DataBase db;
    private static SQLiteDatabase sqlite;
    private static SharedPreferences share;
    private static int accuratezza;
    /**
     * True while a slow periodic request may still be registered; each branch that registers one
     * clears it, so the request is made once rather than on every fix.
     */
    private static boolean start = true;
    /**
     * True while the 0 ms GPS request made inside the 3000 m zone is active, which stops it being
     * registered again on each fix.
     */
    private static boolean GPSFast = false;
    private static boolean NWFast = false;
    /**
     * Radius in meters within which nearOfferta notifies; onLocationChanged sets it before every
     * use, widening it for coarse network fixes.
     */
    private static int min_dist_show_notifica = 50;
    private static int min_dist_set_notifica = 500;

    @Override
    public void onCreate() {
        super.onCreate();
        // Static fields survive between service instances in one process, so the flags and the
        // offer list are reset here to force a fresh load and new requests.
        start = true;
        GPSFast = false;
        offerte.clear();
        Log.i("service location listener", "create");

        // Kept in a static field because nearOfferta and ifMobile are static and need it for
        // notifications and system services.
        context = this;
        db = new DataBase(getApplicationContext());
        // One writable handle serves every query, insert and update in this class; db is closed in
        // onDestroy.
        sqlite = db.getWritableDatabase();
        share = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("service location listener", "on start Command");
        Log.i("offerte", offerte.size() + " ");

        // Only one provider is registered: network wins when both are enabled, and nothing is
        // requested when neither is.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // getting GPS status
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // getting network status
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // First get location from Network Provider
        // If Network provider is enabled
        if (isNetworkEnabled) {
            Log.i("Network", "Network");
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    30 * 1000, 0, this);
        } else if (isGPSEnabled) {//Get location from GPS Provider
            Log.i("GPS", "GPS");
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    30 * 1000, 0, this);
        }

        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and resets the static state.
        return START_STICKY;
    }


    @Override
    public void onLocationChanged(Location location) {
        Log.i("in zone preference", Boolean.toString(share.getBoolean("in_zone", false)));
        Log.i("position", location.getLatitude() + " " + location.getLongitude());
        Log.i("proivader", location.getProvider());
        Log.i("accuracy", location.getAccuracy() + "");
        // The radius follows the fix accuracy only for network fixes on a device with an available
        // mobile network. For example, an accuracy of 700 m fails the 150 and 500 tests and passes
        // the 1000 test, giving 150 m. GPS fixes, and devices without one, keep 50 m.
        if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER) && ifMobile()) {
            if (location.getAccuracy() < 150) {
                min_dist_show_notifica = 50;
            } else if (location.getAccuracy() < 500) {
                min_dist_show_notifica = 100;
            } else if (location.getAccuracy() < 1000) {
                min_dist_show_notifica = 150;
            } else if (location.getAccuracy() < 1400) {
                min_dist_show_notifica = 200;
            } else {
                min_dist_show_notifica = 300;
            }
        } else {
            min_dist_show_notifica = 50;
        }
        // The radius must be set before this call, because nearOfferta reads it during the update.
        updateArrayOfferte(location);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.i("provider","disabled");
        // Drops every request for this listener, including the fast GPS one, before falling back
        // to the 30 s registration on whichever provider is still on.
        locationManager.removeUpdates(this);

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // getting GPS status
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // getting network status
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Clearing the flag lets a later fix inside the zone register continuous GPS again once it
        // is re-enabled.
        if (!isGPSEnabled){
            GPSFast = false;
        }

        // First get location from Network Provider
        // If Network provider is enabled
        if (isNetworkEnabled) {
            Log.i("Network","Network");
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    30 * 1000, 0, this);
        } else if (isGPSEnabled) {//Get location from GPS Provider
            Log.i("GPS","GPS");
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    30 * 1000, 0, this);
        }

    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.i("provider","enabled");
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // getting GPS status
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // getting network status
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // First get location from Network Provider
        // If Network provider is enabled
        if (isNetworkEnabled) {
            Log.i("Network","Network");
            // Removing first leaves a single 30 s registration on the preferred provider instead
            // of adding one next to the existing request.
            locationManager.removeUpdates(this);
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    30 * 1000, 0, this);
        } else if (isGPSEnabled) {//Get location from GPS Provider
            Log.i("GPS","GPS");
            locationManager.removeUpdates(this);
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    30 * 1000, 0, this);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("service location", "ServiceLocation destroyed");
        // Stops location callbacks before closing the database, since each callback writes to it.
        locationManager.removeUpdates(this);
        db.close();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Rebuilds the offer list from every row of "offerte". It computes each distance, makes sure a
     * "notifiche" row exists, keeps only unexpired offers and sorts them nearest first.
     */
    private void getOfferte(Location location) {
        Log.i("get offerte from db", "########");
        inZone = true;
        offerte.clear();
        Offerta offerta;
        // In seconds, the same unit as data_timestamp is compared in below.
        long timestamp_now = System.currentTimeMillis() / 1000;
        Cursor cursor = sqlite.query("offerte", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            offerta = new Offerta();
            offerta.setCodOfferta(cursor.getString(cursor.getColumnIndex("cod_offerta")));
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
            offerta.setRagioneSociale(cursor.getString(cursor.getColumnIndex("regiona_sociale")));
            offerta.setIndirizzo(cursor.getString(cursor.getColumnIndex("indirizzo")));
            offerta.setTelefono(cursor.getString(cursor.getColumnIndex("telefono")));
            offerta.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            offerta.setSito(cursor.getString(cursor.getColumnIndex("sito")));
            offerta.setFoto(cursor.getString(cursor.getColumnIndex("foto")));
            offerta.setLocalita(cursor.getString(cursor.getColumnIndex("localita")));
            // Offers with a zero latitude or longitude keep whatever distance Offerta starts with
            // here; updateArrayOfferte recomputes it anyway.
            if (offerta.getLat() != 0 && offerta.getLng() != 0) {
                Location loc = new Location("punto offerta");
                loc.setLatitude(offerta.getLat());
                loc.setLongitude(offerta.getLng());
                Log.i("distance", Float.toString(location.distanceTo(loc)));
                offerta.setDistance((int) location.distanceTo(loc));
            }

            // An offer seen for the first time gets a "notifiche" row armed with flag true. An
            // existing single row supplies the stored flag, and with more than one row neither
            // branch runs.
            Cursor cursor2 = sqlite.query("notifiche", null, "cod_offerta =?", new String[]{offerta.getCodOfferta()}, null, null, null);
            if (cursor2.getCount() == 0) {
                ContentValues values = new ContentValues();
                values.put("cod_offerta", offerta.getCodOfferta());
                values.put("flag", true);
                sqlite.insert("notifiche", null, values);
                offerta.setShowNotifica(true);
            } else if (cursor2.getCount() == 1) {
                cursor2.moveToFirst();
                offerta.setShowNotifica(cursor2.getInt(cursor2.getColumnIndex("flag")) > 0);
            }
            cursor2.close();
            try {
                long longVal = Long.valueOf(offerta.getDataTimestamp());
                // An offer is kept while its end timestamp is now or later. For example, with now
                // at 1000 s a row at 999 is dropped.
                if (timestamp_now <= longVal) {
                    offerte.add(offerta);
                }
            } catch (NumberFormatException e) {
                // The fresh second count is never smaller than timestamp_now, so an offer whose
                // timestamp does not parse as a long is always kept.
                long timeStamp = System.currentTimeMillis() / 1000;
                if (timestamp_now <= timeStamp) {
                    offerte.add(offerta);
                }
            }
        }
        cursor.close();
        // The subtraction gives ascending order, so index 0 is the nearest offer.
        Collections.sort(offerte, new Comparator<Offerta>() {
            @Override
            public int compare(Offerta lhs, Offerta rhs) {
                return lhs.getDistanza() - rhs.getDistanza();
            }
        });
    }

    private void updateArrayOfferte(Location location) {
        // An empty table, or one where every offer has expired, leaves the list empty, so the
        // table is read again on each fix.
        if (offerte.size() == 0) {
            getOfferte(location);
        }
        Location loc;
        for (Offerta offer : offerte) {
            loc = new Location("punto offerta");
            loc.setLatitude(offer.getLat());
            loc.setLongitude(offer.getLng());
            // Every distance is recomputed from the new fix, including offers with zero
            // coordinates.
            offer.setDistance((int) location.distanceTo(loc));
            Log.i("offerta", offer.getDistanza() + " " + Boolean.toString(offer.getShowNotifica()));
            // Moving beyond 5000 m re-arms the notification in memory and in the table, so coming
            // back near the offer notifies again.
            if (offer.getDistanza() > 5000) {
                offer.setShowNotifica(true);
                ContentValues values = new ContentValues();
                values.put("flag", true);
                sqlite.update("notifiche", values, "cod_offerta =?", new String[]{offer.getCodOfferta()});
            }
        }
        Collections.sort(offerte, new Comparator<Offerta>() {
            @Override
            public int compare(Offerta lhs, Offerta rhs) {
                return lhs.getDistanza() - rhs.getDistanza();
            }
        });
        if (offerte.size() > 0) {
            // Within 3000 m of the nearest offer, notifications are checked and faster updates are
            // sought. For example, 2500 m enters this branch, while 4000 m falls to the else
            // branch without clearing "città".
            if (offerte.get(0).getDistanza() <= 3000) {
                nearOfferta();
                boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (isGPSEnabled && !GPSFast) {
                    GPSFast = true;
                    Log.i("GPS", "GPS");
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            0, 0, this);
                } else {
                    // The GPS reminder is shown once per locality. The last locality is stored in
                    // "città" and shown only while GPS is off and the "notifiche" preference
                    // allows it.
                    if (!share.getString("città", ".....").equals(offerte.get(0).getLocalita()) && !isGPSEnabled && share.getBoolean("notifiche", true)) {
                        share.edit().putString("città", offerte.get(0).getLocalita()).commit();
                        Util.showNotificaGeneral(context, "attiva il gps per migliorare la ricerca");
                    }
                    boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    // With GPS off, network updates are sped up to every 10 s, once per start
                    // cycle.
                    if (isNetworkEnabled && start && !isGPSEnabled) {
                        start = false;
                        Log.i("Network", "Network");
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                10000, 0, this);
                    }
                }
            } else {
                // Clearing "città" past 5000 m lets the GPS reminder appear again for the same
                // locality on a later approach.
                if (offerte.get(0).getDistanza() > 5000) {
                    share.edit().putString("città", "").commit();
                }
                // Leaving the 3 km zone drops the continuous GPS updates; start is set again so the
                // slow request below takes their place.
                if (GPSFast) {
                    locationManager.removeUpdates(this);
                    start = true;
                }
                GPSFast = false;
                boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                // Far from every offer, slow down to one update every 5 minutes. This happens once
                // per creation, and again after leaving the GPS zone, because start is cleared.
                if (isNetworkEnabled && start) {
                    start = false;
                    Log.i("Network", "Network");
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            300 * 1000, 0, this);
                } else if (isGPSEnabled && start) {
                    start = false;
                    Log.i("GPS", "GPS");
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            5 * 60 * 1000, 0, this);
                }
            }
        }
    }

    /**
     * Walks the sorted list from the nearest offer. It notifies each armed offer inside the
     * radius, when the preference allows, and disarms it in memory and in the table.
     */
    private static void nearOfferta() {
        for (Offerta offer : offerte) {
            if (offer.getDistanza() <= min_dist_show_notifica && offer.getShowNotifica() && share.getBoolean("notifiche", true)) {
                Util.showNotifica(context, offer);
                offer.setShowNotifica(false);
                ContentValues values = new ContentValues();
                values.put("flag", false);
                sqlite.update("notifiche", values, "cod_offerta =?", new String[]{offer.getCodOfferta()});
            } else if (offer.getDistanza() > min_dist_show_notifica && offer.getShowNotifica()) {
                // The list is ascending, so the first armed offer beyond the radius means no later
                // offer can be inside it. Disarmed offers beyond the radius do not stop the walk.
                break;
            }
        }
    }

    private static boolean ifMobile() {
        // True only when a mobile network is available; onLocationChanged uses it to decide
        // whether to widen the radius.
        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // devices without a mobile radio report no mobile network info
        return networkInfo != null && networkInfo.isAvailable();
    }
}
