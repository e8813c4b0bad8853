package ru.garlavex.mi.miband.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import ru.garlavex.mi.miband.ActivityMain;
import ru.garlavex.mi.miband.BLEPrfoles.BLEProfiles;
import ru.garlavex.mi.miband.BLEPrfoles.DeviceProfil;
import ru.garlavex.mi.miband.BLEPrfoles.MI1A;
import ru.garlavex.mi.miband.BLEPrfoles.MI1S;
import ru.garlavex.mi.miband.R;
import ru.garlavex.mi.miband.utils.Lo;

/**
 * A started foreground service that connects over Bluetooth LE GATT to the band whose address and
 * name come in the start intent. GATT results are then handed to a device profile chosen by that
 * name. Connection states go out as local "MessagingUpdatesFromActivity" broadcasts, and the
 * service's own receiver turns them into updates of one ongoing notification. After service
 * discovery, MiDevice is created and connected, and successful characteristic reads and writes are
 * forwarded to it. A disconnect, or destroying the service, runs stop. The static mGatt,
 * mDeviceAddress and MiDevice are read by other classes, such as MessageReceiver.
 */
public class ServiceSensor extends Service {
        private BluetoothAdapter adapter;
        /**
         * Set as soon as connectGatt has been requested, not when the link is actually up, and
         * cleared on disconnect so that a later start command connects again.
         */
        private boolean is_connected = false;

        private static String mDeviceName;
        public static String mDeviceAddress;
        public static BluetoothGatt mGatt;
        /**
         * Null until services are discovered and the name matches a known profile; every callback
         * and MessageReceiver check it before use.
         */
        public static DeviceProfil MiDevice = null;

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            super.onStartCommand(intent, flags, startId);

            // Each start command registers the receiver; an earlier registration is dropped first,
            // so it runs once per broadcast.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                    new IntentFilter("MessagingUpdatesFromActivity"));
            // The receiver registered just above listens to this same action, so this status ends
            // up as the notification text.
            Intent intentStart = new Intent("MessagingUpdatesFromActivity");
            intentStart.putExtra("Status", "Started!");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentStart);

            // Overwritten on every start, but connectDevice only uses the new address while no
            // connection has been requested.
            mDeviceAddress = (String)intent.getExtras().get("BLEMAC");
            mDeviceName = (String)intent.getExtras().get("BLENAME");

            BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
            adapter = bluetoothManager.getAdapter();

            if (!is_connected) { connectDevice(); }
            // Same id 1337 as the receiver's notify calls, so later status updates replace this
            // notification instead of adding new ones.
            startForeground(1337, getMyActivityNotification(""));

            // After the process is killed the service is not recreated until something starts it
            // again.
            return START_NOT_STICKY;
        }

    /**
     * GATT events for the connection opened in connectDevice; each status string is broadcast
     * locally and shown in the notification.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt thisGatt, int status, int newState) {
            Lo.o( "NEWSTATE onConnectionStateChange " + newState );

            Intent intent = new Intent("MessagingUpdatesFromActivity");

            if(newState == BluetoothGatt.STATE_CONNECTED) {
                Lo.o( "NEWSTATE connected. DISCOVER()" );
                intent.putExtra("Status", "Getting info...");
                // The result arrives in onServicesDiscovered, where the device profile is built
                // and connected.
                mGatt.discoverServices();

            } else if(newState == BluetoothGatt.STATE_CONNECTING) {
                intent.putExtra("Status", "Conneting...");
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED || newState == BluetoothGatt.STATE_DISCONNECTING) {
                // Both disconnect states are treated alike: the flag is cleared so the next start
                // reconnects, the handle is closed, and stop runs even if close throws.
                Lo.o( "NEWSTATE DISconnected. close()" );

                is_connected = false;
                try {
                    thisGatt.close();
                    intent.putExtra("Status", "Desconnected");
                } finally {
                    stop();
                }
            }
            LocalBroadcastManager.getInstance(ServiceSensor.this).sendBroadcast(intent);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if(status == gatt.GATT_SUCCESS) { // определяем какой класс слушателей создать

                // mDeviceName comes from the start intent; a null name would make the string
                // switch below throw a NullPointerException.
                MiDevice = getDeviceProfil(mDeviceName); // create instance of device

                if(MiDevice != null) {

                    MiDevice.connect();

                }
            }
        }

        // Exact, case-sensitive match: "MI1S" gives an MI1S profile, "MI1A" an MI1A profile, and
        // any other name gives null, so nothing is connected.
        private DeviceProfil getDeviceProfil(String name) {
            DeviceProfil mb = null;
            switch(name) {
                case "MI1S":
                    Lo.o("device handler - MI1S");
                    mb = new MI1S();
                    break;
                case "MI1A":
                    Lo.o("device handler - MI1A");
                    mb = new MI1A();
                    break;
                default:
                    Lo.o("device handler - null");
                    break;
            }
            return mb;
        }

        ///////////////////// обработчики результатов ////////////////////////////////

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Only successful writes reach the profile's pairing sequence; a failed write is
            // logged and the sequence gets no callback for it.
            if (status == gatt.GATT_SUCCESS) {
                if (MiDevice != null) {
                    MiDevice.doBLEMakePair_sender(gatt, characteristic, status);
                }
            } else { Log.i("WRITING", "STATUS ERROR"); }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Same rule as for writes: only successful reads are forwarded to the profile.
            if (status == gatt.GATT_SUCCESS) {
                if (MiDevice != null) {
                    MiDevice.doBLEMakePair_receiver(gatt, characteristic, status);
                }
            } else { Log.i("RECEIVING","STATUS ERROR"); }

        }


        // Sensor and heart-rate notifications each post their UUID constant's name as the status
        // text. Any other characteristic sends serviceEnabled on "MessagingUpdatesFromService", an
        // action this service does not listen to.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            characteristic.getValue();
            if(characteristic.getUuid().equals(BLEProfiles.UUID_CHAR_SENSOR)) {
                Intent intent = new Intent("MessagingUpdatesFromActivity");
                intent.putExtra("Status", "UUID_CHAR_SENSOR");
                LocalBroadcastManager.getInstance(ServiceSensor.this).sendBroadcast(intent);

            } else if(characteristic.getUuid().equals(BLEProfiles.UUID_HR_CHAR_HRM)) {

                Intent intent = new Intent("MessagingUpdatesFromActivity");
                intent.putExtra("Status", "UUID_HR_CHAR_HRM");
                LocalBroadcastManager.getInstance(ServiceSensor.this).sendBroadcast(intent);

            }  else {
                Intent intent = new Intent("MessagingUpdatesFromService");
                intent.putExtra("serviceEnabled", true);
                LocalBroadcastManager.getInstance(ServiceSensor.this).sendBroadcast(intent);
            }
        }

    };

        private void connectDevice(){
        // An active discovery scan slows down connecting, so it is stopped first.
        adapter.cancelDiscovery();
        final BluetoothDevice device = adapter.getRemoteDevice(mDeviceAddress);
        if (device == null) {
            Toast.makeText(this, "Unable to connect", Toast.LENGTH_SHORT).show();
        } else {
            // autoConnect false asks for a direct attempt; its outcome arrives later in
            // onConnectionStateChange.
            mGatt = device.connectGatt(this, false, mGattCallback);
            is_connected = true;
        }
    }

        @Override
        public void onDestroy() {
            // Unregistered before stop so the stop broadcast does not trigger another notification
            // update.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            stop();
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

    /**
     * Rebuilds the notification from the "Status" extra of each broadcast on the activity action
     * and reposts it under id 1337.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("Status");

            Notification notification = getMyActivityNotification(message);

            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(1337, notification);
        }
    };


        private Notification getMyActivityNotification(String text) {

            // Tapping the notification opens ActivityMain; CLEAR_TOP with SINGLE_TOP reuses an
            // existing instance instead of stacking a new one.
            Intent i=new Intent(this, ActivityMain.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pi = PendingIntent.getActivity(this, 0,
                    i, 0);

            return new Notification.Builder(this)
                    .setContentTitle("Статус соединения")
                    .setContentText(text)
                    .setSmallIcon(R.drawable.tracker)
                    .setContentIntent(pi)
                    .getNotification();
        }

        /**
         * Assumes connectDevice has already set mGatt. The boolean "Status" false goes out on the
         * service action, not on the one this service listens to.
         */
        private void stop() {
            Log.w(getClass().getName(), "Got to stop sensor!");

            Intent intent = new Intent("MessagingUpdatesFromService");
            intent.putExtra("Status", false);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            mGatt.disconnect();

            // Removes the notification and leaves the foreground state, but does not stop the
            // service itself.
            stopForeground(true);
        }

    }
