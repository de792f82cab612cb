/*
 * After a boot or an app update, starts MultiPhotosContactService right away. If any contact
 * settings exist, it also schedules a second start with the "installService" extra two minutes
 * later.
 */
package com.rm.multiphotoscontact;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class IntentBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = IntentBroadcastReceiver.class.getSimpleName();
	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED") || (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED"))) {
			if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) { 
				try {
					// A package-replaced broadcast for another app returns here. If the data
					// string is missing, the exception is swallowed and the start goes ahead.
					if (!intent.getDataString().contains("com.rm.multiphotoscontact")) {
						return;
					}
				} catch (Exception e) {

				}
			}
			context.startService(new Intent(context,MultiPhotosContactService.class));
			boolean has = ContactSettings.getInstance(context).hasSettings();
			if (has) {
				Intent mServiceIntent = new Intent(context, MultiPhotosContactService.class);
				mServiceIntent.putExtra("installService", true);
				PendingIntent mServicePendingIntent = PendingIntent.getService(context, 0, mServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				if (mServicePendingIntent != null) {
					final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					// ELAPSED_REALTIME does not wake a sleeping device, so the alarm fires at the
					// first wake after 120000 ms. FLAG_CANCEL_CURRENT replaces any pending intent
					// left from an earlier broadcast.
					alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + (60000)*2, mServicePendingIntent);
				}

			}
		}
	}
}
