/*
 * On each alarm tick it runs two independent checks. On the first day of a month it posts one
 * notification, using the "mese" preference so that later ticks that day skip it. From 11:00 on,
 * it reads the favourite offers whose "data" string equals tomorrow's date and passes each to
 * Util.ifShowNotificaScade and Util.showNotificaScade.
 */
package service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import database.DataBase;

import it.lanlaria.occhismartphone.MainActivity;
import it.lanlaria.occhismartphone.R;

import java.util.Calendar;

import model.Offerta;
import model.Util;

public class TimeAlarm extends BroadcastReceiver {

    /**
     * Static handles that are opened again on each call that reaches the query and closed at its
     * end.
     */
    public static DataBase db;
    public static SQLiteDatabase sqlite;

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);

        Calendar current = Calendar.getInstance();
        int giorno = current.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, the same scale stored in
        // "mese".
        int mese = current.get(Calendar.MONTH)+1;

        // Within one month the stored value blocks repeats. For example, on day 1 of month 3 with
        // "mese" at 2, the notification is posted and 3 is stored, so the next hourly tick sees 3
        // and skips. The default 0 never matches a month, so the very first day 1 always notifies.
        if(giorno==1 && (shared.getInt("mese",0)!=mese)){
            Log.i("time alarm",(Integer.toString(giorno)+" "+Integer.toString(mese)+" "+Integer.toString(shared.getInt("mese",0))));
            shared.edit().putInt("mese",mese).commit();

            CharSequence from = "Scarica il nuovo Occhi!";
            CharSequence message = "Sono disponibili i nuovi numeri di questo mese";

            // Older platforms use the legacy constructor and setLatestEventInfo, newer ones use
            // Notification.Builder. Both post with id 100, so a newer notification replaces an
            // earlier one.
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
                NotificationManager nm = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                Intent inten = new Intent(context,MainActivity.class);
                inten.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(context,0,inten,0);

                Notification notif = new Notification(R.drawable.ic_launcher, "Nuovi numeri di occhi", System.currentTimeMillis());
                notif.flags = Notification.FLAG_AUTO_CANCEL;
                notif.defaults = Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE;

                notif.setLatestEventInfo(context, from, message, contentIntent);
                nm.notify(100, notif);

            }else{

                Intent inten = new Intent(context,MainActivity.class);
                inten.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pIntent = PendingIntent.getActivity(context, 1, inten, PendingIntent.FLAG_CANCEL_CURRENT);
                Notification.Builder mNotification = new Notification.Builder(context);
                mNotification
                        .setContentTitle("Scarica il nuovo Occhi!")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentIntent(pIntent)
                        .setContentText("Sono disponibili i nuovi numeri di questo mese")
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).build();


                NotificationManager nm = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                nm.notify(100, mNotification.build());
            }

        }

        // The calendar is moved forward one day, so the date string below names tomorrow while the
        // hour stays the current one.
        current.add(Calendar.DATE,1);
        int giorno_sett = current.get(Calendar.DAY_OF_MONTH);
        int mese_agg = current.get(Calendar.MONTH)+1;
        int anno_agg = current.get(Calendar.YEAR);
        int hours = current.get(Calendar.HOUR_OF_DAY);

        // The fields are not zero-padded, so only rows stored in the same d/M/yyyy form match.
        String data = giorno_sett + "/" + mese_agg + "/" + anno_agg;
        Log.i("time alarm",data);

        // Before 11:00 nothing is read. Under the hourly alarm the lookup then runs on every tick
        // from 11 to 23, and any limit on repeats is left to Util.ifShowNotificaScade.
        if(hours<11){
            return;
        }else{
            db = new DataBase(context);
            sqlite = db.getWritableDatabase();
            // Exact string match on "data": a row with the same date written another way is not
            // found.
            Cursor cursor = sqlite.query("offerte_preferiti",null,"data =?",new String[]{data},null,null,null);
            Offerta offerta;
            while(cursor.moveToNext()){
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
                offerta.setLogo(cursor.getString(cursor.getColumnIndex("logo")));

                if(Util.ifShowNotificaScade(context,offerta.getCodOfferta())){
                    Util.showNotificaScade(context,offerta);
                }

            }
            cursor.close();
            // The database is closed only on this branch, because the early return before 11:00
            // never opens it.
            db.close();
        }


    }
}
