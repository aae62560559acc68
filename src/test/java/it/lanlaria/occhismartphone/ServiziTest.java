/*
 * Exercises the background parts: GetOfferte storing offers and starting ServiceLocation,
 * proximity notifications from location fixes, TimeAlarm's checks, the boot receiver and the
 * connectivity receiver. prepara gives each test a fresh DataBase handle, preferences and shadows
 * of the location and notification managers. Fixes go through simulateLocation and the main looper
 * is idled after each one. Notifications are looked up by id: offers use their numeric code, and
 * ids 100 and 101 are the monthly and GPS notices the tests check. Tests that depend on the hour
 * change the default time zone, which ripristina puts back.
 */
package it.lanlaria.occhismartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import database.DataBase;
import model.Offerta;
import service.ServiceLocation;
import service.StartUpBootReceiver;
import service.TimeAlarm;
import synonix.GetOfferte;

/**
 * Proximity notifications, hourly alarm, boot, network loss; and GetOfferte's storing.
 */
public class ServiziTest extends ProvaConServer {

	/**
	 * Every inserted offer gets these coordinates, so a fix at LAT, LNG lands on top of it.
	 */
	private static final double LAT = 45.7662, LNG = 11.7334;
	/**
	 * Static, so it keeps growing across tests in the same JVM and no two fixes share an elapsed
	 * time.
	 */
	private static long minuti;
	/**
	 * Captured when the instance is created, before any test changes the zone, so ripristina can
	 * restore it.
	 */
	private final TimeZone fuso = TimeZone.getDefault();
	private Application app;
	private DataBase db;
	private SQLiteDatabase sqlite;
	private SharedPreferences prefs;
	private LocationManager lm;
	private ShadowNotificationManager notifiche;

	@Before
	public void prepara() {
		app = RuntimeEnvironment.getApplication();
		db = new DataBase(app);
		sqlite = db.getWritableDatabase();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		lm = app.getSystemService(LocationManager.class);
		notifiche = shadowOf(app.getSystemService(NotificationManager.class));
	}

	@After
	public void ripristina() {
		TimeZone.setDefault(fuso);
	}

	@Test
	public void offertaVicinaNotificataUnaVoltaERiarmataOltre5Km() {
		// GetOfferte must end by starting ServiceLocation; server offer 501 is notified below
		// along with 601, so it lies in range of LAT, LNG.
		assertEquals(ServiceLocation.class.getName(), caricaOfferte().getComponent().getClassName());
		offerta("601");
		avviaServizio(true);
		posizione(LAT, LNG, 10);
		// GPS is enabled, so the GPS notice 101 must not appear.
		assertNull(notifiche.getNotification(101));
		// two offers notified: each tap opens its own
		for (String cod : new String[] { "501", "601" }) {
			Intent apre = shadowOf(notifiche.getNotification(Integer.parseInt(cod)).contentIntent).getSavedIntent();
			assertEquals(OffertaDettaglioActivity.class.getName(), apre.getComponent().getClassName());
			assertEquals(cod, ((Offerta) apre.getSerializableExtra("offerta")).getCodOfferta());
		}
		app.getSystemService(NotificationManager.class).cancelAll();
		// After cancelAll, a repeated fix at the same spot notifies nothing; 0.06 degrees of
		// latitude is about 6.7 km, beyond the 5 km in the test name, and only that move rearms
		// the offer.
		posizione(LAT, LNG, 10);
		posizione(LAT + 0.06, LNG, 10);
		// far away again: the continuous GPS updates of the approach are dropped
		assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		assertNull(notifiche.getNotification(501));
		posizione(LAT, LNG, 10);
		assertNotNull(notifiche.getNotification(501));
	}

	@Test
	public void raggioSecondoPrecisioneERete() {
		offerta("601");
		avviaServizio(true);
		mobile(false);
		// 0.0008 degrees of latitude is about 89 m. The null check below covers both earlier
		// fixes, since nothing is cancelled between them: neither the 300 m fix without mobile
		// data nor the 100 m fix with it notifies, while 300 m with mobile data does.
		posizione(LAT + 0.0008, LNG, 300);
		mobile(true);
		posizione(LAT + 0.0008, LNG, 100);
		assertNull(notifiche.getNotification(601));
		posizione(LAT + 0.0008, LNG, 300);
		assertNotNull(notifiche.getNotification(601));
	}

	@Test
	public void interruttoreNotificheEAvvisoGpsUnaVoltaPerLocalita() {
		offerta("601");
		// commit writes synchronously, so the switch is set before the service reads it.
		prefs.edit().putBoolean("notifiche", false).commit();
		// GPS off: once notifications are enabled this also yields notice 101.
		avviaServizio(false);
		posizione(LAT, LNG, 10);
		assertNull(notifiche.getNotification(601));
		assertNull(notifiche.getNotification(101));
		prefs.edit().putBoolean("notifiche", true).commit();
		posizione(LAT, LNG, 10);
		assertNotNull(notifiche.getNotification(601));
		assertNotNull(notifiche.getNotification(101));
		// The notifying fix records the offer's locality under "città".
		assertEquals("Bassano", prefs.getString("città", null));
		app.getSystemService(NotificationManager.class).cancelAll();
		// Same place after cancelAll: neither the offer nor the GPS notice repeats, since the
		// notice is sent once per locality.
		posizione(LAT, LNG, 10);
		assertNull(notifiche.getNotification(601));
		assertNull(notifiche.getNotification(101));
	}

	@Test
	public void offerteGiaSalvateRestanoSenzaDoppioni() {
		caricaOfferte();
		ContentValues titolo = new ContentValues();
		titolo.put("titolo", "Modificata");
		// Edits 501 locally before the second load; the reload must neither duplicate rows nor
		// overwrite the existing one.
		sqlite.update("offerte", titolo, "cod_offerta=?", new String[] {"501"});
		caricaOfferte();
		assertEquals(5, DatabaseUtils.queryNumEntries(sqlite, "offerte"));
		assertEquals("Modificata", DatabaseUtils.stringForQuery(sqlite, "select titolo from offerte where cod_offerta='501'", null));
	}

	@Test
	public void preferitiCheScadonoDomaniDalleUndici() {
		alleOre(8);
		preferito("701", domani(0));
		allarme();
		assertNull(notifiche.getNotification(701));
		// Moving the zone can change the local date, so the favourite's date is written again as
		// tomorrow; at 13 it is notified, 702 expiring the day after is not, and a third run after
		// cancelAll does not repeat it.
		alleOre(13);
		ContentValues data = new ContentValues();
		data.put("data", domani(0));
		sqlite.update("offerte_preferiti", data, null, null);
		preferito("702", domani(1));
		allarme();
		assertNotNull(notifiche.getNotification(701));
		assertNull(notifiche.getNotification(702));
		app.getSystemService(NotificationManager.class).cancelAll();
		allarme();
		assertNull(notifiche.getNotification(701));
	}

	@Test
	public void avvisoNuoviNumeriSoloIlPrimoDelMese() {
		Calendar oggi = Calendar.getInstance();
		// The expectation follows today's date: on the first of the month notice 100 appears and
		// "mese" stores the month counted from 1; on other days neither happens.
		boolean primo = oggi.get(Calendar.DAY_OF_MONTH) == 1;
		allarme();
		assertEquals(primo, notifiche.getNotification(100) != null);
		assertEquals(primo ? oggi.get(Calendar.MONTH) + 1 : -1, prefs.getInt("mese", -1));
		app.getSystemService(NotificationManager.class).cancelAll();
		allarme();
		assertNull(notifiche.getNotification(100));
	}

	@Test
	public void avvioProgrammaAllarmeOrarioEServizio() {
		ShadowAlarmManager allarmi = shadowOf(app.getSystemService(AlarmManager.class));
		// A non-boot action must schedule nothing and start no service.
		new StartUpBootReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
		assertTrue(allarmi.getScheduledAlarms().isEmpty());
		assertNull(shadowOf(app).getNextStartedService());
		// The real broadcast is delivered once the looper idles; it must schedule an alarm
		// repeating every 3600000 ms, one hour, aimed at TimeAlarm, and start ServiceLocation.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager.ScheduledAlarm allarme = allarmi.getNextScheduledAlarm();
		assertEquals(3600000, allarme.getIntervalMs());
		assertEquals(TimeAlarm.class.getName(), shadowOf(allarme.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(ServiceLocation.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void senzaReteCancellaPreferenzeTranneTre() {
		prefs.edit().putInt("mese", 3).putString("città", "Bassano").putString("offerte_scadute", "501;")
				.putString("item", "agenda").commit();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// While a network is still reported, the broadcast leaves "item" alone.
		assertEquals("agenda", prefs.getString("item", null));
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, rete(ConnectivityManager.TYPE_WIFI, false));
		// With both wifi and mobile disconnected, every key except mese, città and offerte_scadute
		// is removed.
		mobile(false);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.contains("item"));
		assertEquals(3, prefs.getInt("mese", 0));
		assertEquals("Bassano", prefs.getString("città", null));
		assertEquals("501;", prefs.getString("offerte_scadute", null));
		// a wifi-only tablet, its wifi gone: no mobile network info at all
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		prefs.edit().putString("item", "agenda").commit();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.contains("item"));
	}

	/** Runs GetOfferte against the stub server; answers the service start it asks for. */
	private Intent caricaOfferte() {
		new GetOfferte(app, sqlite, db).execute();
		// The one-element array lets the lambda keep the intent it polled; getNextStartedService
		// consumes it, so the caller gets the only copy.
		Intent[] avvio = new Intent[1];
		attendi(() -> (avvio[0] = shadowOf(app).getNextStartedService()) != null);
		return avvio[0];
	}

	private void avviaServizio(boolean gps) {
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Robolectric.buildService(ServiceLocation.class).create().startCommand(0, 1);
	}

	/** A network fix, ten minutes after the previous one. */
	private void posizione(double lat, double lng, float precisione) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(precisione);
		l.setTime(System.currentTimeMillis());
		// minuti += 10 updates the static counter before conversion, e.g. from 20 it becomes 30
		// and the fix carries 30 minutes in nanoseconds.
		l.setElapsedRealtimeNanos(TimeUnit.MINUTES.toNanos(minuti += 10));
		shadowOf(lm).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void offerta(String cod) {
		ContentValues v = new ContentValues();
		v.put("cod_offerta", cod);
		v.put("titolo", "Offerta " + cod);
		v.put("lat", LAT);
		v.put("lng", LNG);
		v.put("localita", "Bassano");
		// Expiry one day ahead, in seconds since the epoch, so the offer counts as current.
		v.put("data_timestamp", String.valueOf(System.currentTimeMillis() / 1000 + 86400));
		sqlite.insert("offerte", null, v);
	}

	private void preferito(String cod, String data) {
		ContentValues v = new ContentValues();
		v.put("cod_offerta", cod);
		v.put("titolo", "Preferita " + cod);
		v.put("data", data);
		sqlite.insert("offerte_preferiti", null, v);
	}

	private void mobile(boolean disponibile) {
		shadowOf(app.getSystemService(ConnectivityManager.class))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, rete(ConnectivityManager.TYPE_MOBILE, disponibile));
	}

	private static NetworkInfo rete(int tipo, boolean disponibile) {
		// Detailed state, availability and state all follow disponibile.
		return ShadowNetworkInfo.newInstance(disponibile ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				tipo, 0, disponibile, disponibile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	/** Sets the default time zone so that the local hour is ora now. */
	private static void alleOre(int ora) {
		// Current UTC hour taken from epoch millis; the offset is ora minus that hour, e.g. UTC 10
		// and ora 8 give -2 h, and UTC 23 with ora 8 gives -15 h, which still yields local hour 8.
		long utc = System.currentTimeMillis() / 3600000 % 24;
		TimeZone.setDefault(new SimpleTimeZone((int) ((ora - utc) * 3600000), "prova"));
	}

	/** Tomorrow plus giorni, as TimeAlarm writes it (d/M/yyyy). */
	private static String domani(int giorni) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1 + giorni);
		// Calendar months start at 0, hence the +1; no zero padding is added.
		return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
	}

	private void allarme() {
		// Calls onReceive directly, without the alarm manager, so each call is one check.
		new TimeAlarm().onReceive(app, new Intent(app, TimeAlarm.class));
	}

}
