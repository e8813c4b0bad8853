/*
 * Runs the pairing and information sequence for one band model as a chain of GATT callbacks with
 * 1300 ms delays. Once the pairing value reads back as 0x02, it writes low-latency connection
 * parameters. It then reads the date and time, device info, name, steps and battery, and finally
 * enables updates on the sensor characteristic. Each step starts from the callback of the one
 * before, so a request that never completes stops the chain.
 */
package ru.garlavex.mi.miband.BLEPrfoles;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.util.Arrays;

import ru.garlavex.mi.miband.ActivityMain;

public class MI1A extends DeviceProfil{
	private static int S_WAIT =1300;
	private static int R_WAIT =1300;
	public static final String bleName = "";
	
	public MI1A() {
	        // The superclass constructor stores both delays and sends the pairing write, so
	        // constructing this profile starts the sequence.
	        super(S_WAIT, R_WAIT);
		}
	
	
    //................................................................................................	
	@Override
	public void doBLEMakePair_receiver (BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int rStatus){
			Log.i("WHEN ALREADY RECEIVED", "lets look at it and send new data....");
			byte[] b = characteristic.getValue();
			if (characteristic.getUuid().equals(BLEProfiles.UUID_CHAR_PAIR)) {
				if ((b[0]) == 0x02) {					
                    ActivityMain.is_connected = true;
					Log.i("!!!PAIRING", "SUCCESS!"); 
					// Clears pairingIsDone while the information reads run; the battery branch
					// sets it back to true.
					ActivityMain.mMiBand.setGettingInfo(false);	
					writeLowLatency();
				} else {
					Log.i("!!!PAIRING", "ERROR RECEIVED CHAR: " + b[0]);
				}			
			}else if (characteristic.getUuid().equals(BLEProfiles.UUID_CHAR_DATE_TIME)) {
				// An empty date-time value means none is set yet, so it is written, and the write
				// callback reads it again until a value comes back.
				if (b.length > 0) {
					Log.i("DATE_TIME", "ISSET!");
					readDeviceInfo();
				} else {
					Log.i("DATE_TIME", "DOESN'T ISSET, LETS SET IT!");
					writeDateTime();
				}
			} else if (characteristic.getUuid().equals(BLEProfiles.UUID_CHAR_DEVICE_INFO)) {
				Log.i("DEVICE_INFO", "" + Arrays.toString(b));		
				readGenDeviceName();
			} else if (characteristic.getUuid().equals(BLEProfiles.UUID_CHAR_GENERIC_DEVICE_NAME)) {
				Log.i("GENERIC_DEVICE_NAME", Arrays.toString(b));
				ActivityMain.mMiBand.setName(new String(b));
				readSteps();
			} else if (characteristic.getUuid().equals(BLEProfiles.UUID_CHAR_REALTIME_STEPS)) {
				Log.i("REALTIME_STEPS", Arrays.toString(b));
				// The step count is two bytes, low byte first, each masked to 0..255: {0x10, 0x02}
				// gives 16 + 2×256 = 528.
				ActivityMain.mMiBand.setSteps(0xff & b[0] | (0xff &b[1]) << 8);
				//Battery	
				readBattery();    				
			} else if (characteristic.getUuid().equals(BLEProfiles.UUID_CHAR_BATTERY)) {
				Log.i("BATTERY", Arrays.toString(b));
				ActivityMain.mMiBand.setBattery(b[0]);	
				BluetoothGattCharacteristic sensorCharacteristic = gatt.getService(BLEProfiles.UUID_MILI_SERVICE).getCharacteristic(BLEProfiles.UUID_CHAR_SENSOR);
				if(sensorCharacteristic!=null){							
					// Marks the sensor available only when runNoty returns true.
					if(runNoty(gatt,BLEProfiles.UUID_MILI_SERVICE,BLEProfiles.UUID_CHAR_SENSOR))ActivityMain.mMiBand.updateSensoravalible(true);}
				ActivityMain.mMiBand.setGettingInfo(true);	
	} else if (characteristic.getUuid().equals(BLEProfiles.UUID_CHAR_NOTY)) {
              Log.i("VIBRATED", "");
    } else if (characteristic.getUuid().equals(BLEProfiles.UUID_CHAR_SENSOR)) {
          Log.i("SENSOR", "");	
    } 
	}  

    @Override
	public void doBLEMakePair_sender (BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status){
    	Log.i("!!!WHEN ALREADY SENDED", "lets get data...");
		if (characteristic.getUuid().equals(BLEProfiles.UUID_CHAR_PAIR)) {
           	readPair();
		}  else if (characteristic.getUuid().equals(BLEProfiles.UUID_CHAR_LE_PARAMS)) { 
			readDateTime();
		}else if (characteristic.getUuid().equals(BLEProfiles.UUID_CHAR_DATE_TIME)) { 
				readDateTime();
		}
    }    
}
