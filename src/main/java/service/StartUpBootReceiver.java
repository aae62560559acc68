/*
 * On boot, schedules the repeating TimeAlarm broadcast and starts ServiceLocation, so both run
 * without the app being opened.
 */
package service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class StartUpBootReceiver extends BroadcastReceiver {

    public StartUpBootReceiver() {
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){
            Log.i("boot completed","start");
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent inten = new Intent(context,TimeAlarm.class);
            // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 0 before
            // this one is created.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,0,inten,PendingIntent.FLAG_CANCEL_CURRENT);
            // The first run is immediate, then it repeats every hour.
            am.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis(),AlarmManager.INTERVAL_HOUR,pendingIntent);

            // The service then takes its first location request in onStartCommand.
            Intent location = new Intent(context,ServiceLocation.class);
            context.startService(location);
        }
    }
}
