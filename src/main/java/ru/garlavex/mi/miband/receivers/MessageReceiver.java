/*
 * Passes a vibration pattern from an incoming broadcast to the band's device profile. It does so
 * only when the band object exists, pairing is done and the sensor service has built a profile. A
 * missing band object shows a toast, while a band that exists but is not ready drops the broadcast
 * silently.
 */
package ru.garlavex.mi.miband.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import ru.garlavex.mi.miband.ActivityMain;
import ru.garlavex.mi.miband.BLEPrfoles.DeviceProfil;
import ru.garlavex.mi.miband.services.ServiceSensor;

public class MessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if(ActivityMain.mMiBand != null){
            // MiDevice is static in ServiceSensor and stays null until GATT services are
            // discovered and the band name matched a known profile.
            if(ActivityMain.mMiBand.pairingIsDone && ServiceSensor.MiDevice != null) {
                Log.i("!!!RECEIVING", "vibro rhytm");
                DeviceProfil.writeCustomVibro(intent.getStringExtra("ru.garlavex.mi.chat.vibro"));
            }
        } else {    Toast.makeText(context, "Ваш браслет не найден для приема вибро ритмов", Toast.LENGTH_LONG).show();    }

    }
}
