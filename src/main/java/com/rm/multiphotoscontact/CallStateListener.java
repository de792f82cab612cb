/*
 * Tracks the incoming caller and, after the call ends, asks MultiPhotosContactService to change
 * that caller's photo. On RINGING the number is normalised to E.164 with the store's country code
 * and kept in the service's lastPhone field. On IDLE, if a number was kept and the store's checked
 * setting is on, an alarm starts the service ten seconds later with an intent carrying the number.
 * The listener reads and writes lastPhone and store directly on the service, so that object holds
 * all state between the two call states.
 */
package com.rm.multiphotoscontact;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateListener extends PhoneStateListener {

    final MultiPhotosContactService service;

    CallStateListener(MultiPhotosContactService service) {
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            String number = incomingNumber;
            // normalize the caller's number to E.164, keeping it as is when parsing fails
            try {
                com.google.i18n.phonenumbers.PhoneNumberUtil phoneUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
                com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phoneNumberObj = phoneUtil.parse(number, service.store.getCountryCode());
                number = phoneUtil.format(phoneNumberObj, com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.E164);
            } catch (Exception e) {
            }
            // A null or empty number leaves lastPhone as it was, so a number kept from an earlier
            // RINGING is still used at IDLE.
            if (number != null && !number.equals("")) {
                service.lastPhone = number;
            }

        } else if (state == TelephonyManager.CALL_STATE_IDLE) {

            if (service.lastPhone != null) {
                if (service.store != null && service.store.hasCheckedSetting()) {
                    // schedule a photo change for the last caller shortly after the call ends
                    Intent intent = new Intent(service, MultiPhotosContactService.class);
                    intent.putExtra("PHOTOCHG_" + service.lastPhone.hashCode(), service.lastPhone);
                    // The action carries the number's hash code, so callers with different hash
                    // codes get distinct PendingIntents even with the shared request code 3.
                    // FLAG_CANCEL_CURRENT then replaces only a pending alarm for the same caller.
                    intent.setAction("PHOTOCHG_" + service.lastPhone.hashCode());
                    PendingIntent pintent = PendingIntent.getService(service.getApplicationContext(), 3, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    // The delay is 5000 ms times 2, ten seconds from now on the elapsed-realtime
                    // clock. ELAPSED_REALTIME does not wake the device, so a sleeping device runs
                    // it when it next wakes.
                    if (pintent != null) {
                        ((AlarmManager) service.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + (5000) * 2, pintent);
                    }
                }
            }

            // Cleared on every IDLE, whether or not an alarm was set, so a new call must ring
            // before another change is scheduled.
            service.lastPhone = null;
        }
    }
}
