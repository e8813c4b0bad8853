/*
 * Stand-in for the fitness band (a device is not rebuilt), on Robolectric's Bluetooth shadows: a
 * band with a name and an address that answers a running scan, offers the band's services and
 * characteristics, holds the values a run gives it, reads back what was written, records
 * alert-level writes with their times, and can send a notification or disconnect. Like a real
 * stack it delivers every GATT callback later, in order, from one other thread.
 */
package ru.garlavex.mi.miband;

import static org.robolectric.Shadows.shadowOf;
import static ru.garlavex.mi.miband.BLEPrfoles.BLEProfiles.*;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Builds a band from Robolectric's Bluetooth shadows. The constructor registers the band's
 * services and a connection interceptor. When the app connects, connected() swaps the app's GATT
 * callback for Stack, which relays each callback in order on one executor thread, while the app
 * keeps receiving them as usual.
 */
public class FakeBand {
    private static final int RW = BluetoothGattCharacteristic.PROPERTY_READ
            | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY;

    public final BluetoothDevice device;
    /** Each alert-level write: {System.currentTimeMillis(), level}. */
    public final List<long[]> alerts = Collections.synchronizedList(new ArrayList<>());
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private final ExecutorService stack = Executors.newSingleThreadExecutor();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    /** The phone's part: Bluetooth LE present and switched on. */
    public static BluetoothAdapter phoneBluetoothOn() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    public FakeBand(String name, String address, boolean heartRate) {
        device = phoneBluetoothOn().getRemoteDevice(address);
        shadowOf(device).setName(name);
        service(UUID_MILI_SERVICE, UUID_CHAR_DEVICE_INFO, UUID_CHAR_NOTIFICATION, UUID_CHAR_USER_INFO,
                UUID_CHAR_CONTROL_POINT, UUID_CHAR_REALTIME_STEPS, UUID_CHAR_LE_PARAMS, UUID_CHAR_DATE_TIME,
                UUID_CHAR_BATTERY, UUID_CHAR_SENSOR, UUID_CHAR_PAIR);
        service(UUID_MILI_SERVICE_ALERT, UUID_CHAR_NOTY);
        service(UUID_GENERIC_SERVICE, UUID_CHAR_GENERIC_DEVICE_NAME);
        if (heartRate) {
            service(UUID_HR_SERVICE, UUID_HR_CHAR_HRM, UUID_HR_CHAR_CONTROL_POINT);
        }
        set(UUID_CHAR_GENERIC_DEVICE_NAME, name.getBytes());
        shadowOf(device).setGattConnectionInterceptor(this::connected);
    }

    private void service(UUID uuid, UUID... chars) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID c : chars) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(c, RW,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.setValue(new byte[0]);
            characteristic.addDescriptor(new BluetoothGattDescriptor(UUID_CHAR_CCC,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
            characteristics.put(c, characteristic);
        }
        services.add(service);
    }

    public void set(UUID characteristic, byte[] value) {
        characteristics.get(characteristic).setValue(value);
    }

    public byte[] get(UUID characteristic) {
        return characteristics.get(characteristic).getValue();
    }

    public void setSteps(int steps) {
        set(UUID_CHAR_REALTIME_STEPS, new byte[] {(byte) steps, (byte) (steps >> 8), (byte) (steps >> 16), (byte) (steps >> 24)});
    }

    public void setBattery(int percent) {
        set(UUID_CHAR_BATTERY, new byte[] {(byte) percent, 15, 12, 1, 0, 0, 0, 0, 0, 1});
    }

    /** Shows itself to every scan the phone is running; like a real stack, from a binder thread. */
    public void advertise() {
        Thread binder = new Thread(() -> {
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                // The RSSI here is always -60 and the scan record is empty, unlike a real band,
                // whose scan record carries its advertising data.
                scan.onLeScan(device, -60, new byte[0]);
            }
        });
        binder.start();
        try {
            binder.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A band-side notification on the notification characteristic. */
    public void sendNotification(byte[] value) {
        BluetoothGattCharacteristic characteristic = characteristics.get(UUID_CHAR_NOTIFICATION);
        stack.execute(() -> {
            characteristic.setValue(value);
            app.onCharacteristicChanged(gatt, characteristic);
        });
    }

    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    /** Waits until every callback handed to the stack so far has been delivered. */
    public void drain() throws Exception {
        stack.submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    private void connected(BluetoothGatt newGatt) {
        gatt = newGatt;
        app = shadowOf(gatt).getGattCallback();
        for (BluetoothGattService service : services) {
            shadowOf(gatt).addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                shadowOf(gatt).allowCharacteristicNotification(characteristic);
            }
        }
        // Any callback that Stack does not override, such as onDescriptorRead or onMtuChanged,
        // falls to BluetoothGattCallback's empty default and never reaches the app, unlike a real
        // stack, which delivers it.
        shadowOf(gatt).setGattCallback(new Stack());
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(device.getAddress()));
    }

    /** Hands each callback from Robolectric's shadows to the app later, on the stack's thread. */
    private class Stack extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            stack.execute(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            stack.execute(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (c.getUuid().equals(UUID_CHAR_NOTY)) {
                alerts.add(new long[] {System.currentTimeMillis(), c.getValue()[0]});
            }
            stack.execute(() -> app.onCharacteristicWrite(g, c, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            stack.execute(() -> app.onCharacteristicRead(g, c, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            stack.execute(() -> app.onDescriptorWrite(g, d, status));
        }
    }
}
