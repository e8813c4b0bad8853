/*
 * Drives the band's pairing and information sequence over BLE and holds the commands shared by the
 * model-specific subclasses. The constructor stores the two request delays in static fields, which
 * BLETransmitter reads for every delayed request. It then sends the pairing write at once, so
 * ServiceSensor.mGatt must be ready before a profile is built. Each write or read method sends one
 * request through BLETransmitter. The subclasses override the two callback methods to choose the
 * next request from the UUID of the characteristic just written or read, which forms a chain. The
 * static vibration and sensor methods work without an instance.
 */
package ru.garlavex.mi.miband.BLEPrfoles;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

import ru.garlavex.mi.miband.services.ServiceSensor;
import ru.garlavex.mi.miband.utils.DateUtils;
import ru.garlavex.mi.miband.utils.Lo;

public class DeviceProfil {
	/**
	 * Set by runNoty: false when local registration failed, when the CCC descriptor is missing, or
	 * when the characteristic supports neither notify nor indicate; true after an indication
	 * descriptor write.
	 */
	private boolean hasWrittenDescriptor = true;
	/**
	 * These are static, so each newly built profile overwrites the delays used by every delayed
	 * BLETransmitter call, whichever profile issued it.
	 */
	public static int senderWait;
	public static int readerWait;
		

	DeviceProfil(int sW, int rW){
		senderWait = sW;
		readerWait =rW;
		// Sent without delay; its write callback starts the subclass chain.
		this.writePair();
	}

	
//ACTIVITY FUNCTIONS
	 public void connect() {
		 };
		 
		 
//ACTIVITY CALLBACK FUNCTIONS		 

	 	public void doBLEMakePair_sender(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {   
	 	};
	 	//called after a characteristic has been written
	 	
	 public void doBLEMakePair_receiver(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) { 
	 	};
	 	//called after a characteristic has been read

//SERVICE CONNECTONS	 	

		 public void writePair(){
			 BLETransmitter.Sender(BLEProfiles.UUID_MILI_SERVICE, BLEProfiles.UUID_CHAR_PAIR, new byte[] { 0x02 }, "WRITE_PAIR");
		    };
		    
		 public void readPair(){
		  	BLETransmitter.ReaderWait(BLEProfiles.UUID_MILI_SERVICE, BLEProfiles.UUID_CHAR_PAIR,"READ_PAIR");
		    };
	
		 
		 
		    public void writeUserInfo() {
		        // The user info is built from fixed values, but the payload also depends on the
		        // connected device's address in ServiceSensor.mDeviceAddress.
		        BLEUserInfo info = new BLEUserInfo(12345678, 1,32, 160, 40, "test", 0 );
		        byte[] datas = info.getBytes(ServiceSensor.mDeviceAddress);
		        BLETransmitter.Sender(BLEProfiles.UUID_MILI_SERVICE, BLEProfiles.UUID_CHAR_USER_INFO, datas, "WRITE_USERINFO");
		    }
		    	 
		    public void readUserInfo(){
		    	BLETransmitter.ReaderWait(BLEProfiles.UUID_MILI_SERVICE, BLEProfiles.UUID_CHAR_USER_INFO, "READ_USERINFO");
		    }

		    
		    
		    public void writeDateTime() {
		        Calendar c = GregorianCalendar.getInstance();
		        c.setTime(new Date());
		        byte[] cal = DateUtils.calendarToRawBytes(c);
		        
		        // Only the first six bytes of the encoded calendar are sent.
		        byte[] time = new byte[] { cal[0], cal[1], cal[2], cal[3], cal[4], cal[5] };

		        BLETransmitter.Sender(BLEProfiles.UUID_MILI_SERVICE, BLEProfiles.UUID_CHAR_DATE_TIME, time,"WRITE_DATETIME");
		        
		    }
		    
		    public void readDateTime(){
		    	BLETransmitter.ReaderWait(BLEProfiles.UUID_MILI_SERVICE, BLEProfiles.UUID_CHAR_DATE_TIME,"READ_DATETIME");
		    }
		    
		    

		    public void readDeviceInfo(){
		    	// Unlike the other reads, this one is sent without a delay.
		    	BLETransmitter.Reader(BLEProfiles.UUID_MILI_SERVICE, BLEProfiles.UUID_CHAR_DEVICE_INFO, "READ_DEVICEINFO");
		    }

		    
		    
		    
		    public void readGenDeviceName() {   	
		    	BLETransmitter.ReaderWait(BLEProfiles.UUID_GENERIC_SERVICE, BLEProfiles.UUID_CHAR_GENERIC_DEVICE_NAME, "READ_GENERIC_DEVICE_NAME");
		    };
		    
		  
		    public void readSteps(){
		    	BLETransmitter.ReaderWait(BLEProfiles.UUID_MILI_SERVICE, BLEProfiles.UUID_CHAR_REALTIME_STEPS,"STEPS");
		    };
		    
		    
		    public void readBattery(){
		    	BLETransmitter.ReaderWait(BLEProfiles.UUID_MILI_SERVICE, BLEProfiles.UUID_CHAR_BATTERY,"BATTERY");
		    };

		    
		    
		    public void writeCrazy(){
		    	BLETransmitter.Sender(BLEProfiles.UUID_MILI_SERVICE, BLEProfiles.UUID_CHAR_CONTROL_POINT,  new byte[] { }, "WRITE_CRAZY");
		    };

		    
		 
		    public void writeLowLatency() {
		    	BLETransmitter.Sender(BLEProfiles.UUID_MILI_SERVICE, BLEProfiles.UUID_CHAR_LE_PARAMS, getLowLatency(), "WRITE_LOW_LATENCY");
		    }
		    
		    
		    public void writeHighLatency() {
		    	BLETransmitter.SenderWait(BLEProfiles.UUID_MILI_SERVICE, BLEProfiles.UUID_CHAR_LE_PARAMS, getHighLatency(), "WRITE_HIGH_LATENCY");
		    }
	
		    
		    public static void writeVibro() {
		    	BLETransmitter.Sender(BLEProfiles.UUID_MILI_SERVICE_ALERT, BLEProfiles.UUID_CHAR_NOTY, new byte[]{1}, "WRITE_VIBRO");
		    }
		    
		   
		    /**
		     * Blocks the calling thread for the whole pulse: it writes 1, sleeps for on
		     * milliseconds, then writes 0.
		     */
		    private static void writeVibro(int on){
		    	BLETransmitter.Sender(BLEProfiles.UUID_MILI_SERVICE_ALERT, BLEProfiles.UUID_CHAR_NOTY, new byte[]{1}, "WRITE_VIBRO");
		    	waitMs(on);
		    	BLETransmitter.Sender(BLEProfiles.UUID_MILI_SERVICE_ALERT, BLEProfiles.UUID_CHAR_NOTY, new byte[]{0}, "WRITE_VIBRO");
		    }
		    
		    /**
		     * Parses a comma-separated pattern such as "vib800,wait10,vib200". Each "vib" token
		     * vibrates for its number of milliseconds, capped at 500, and each "wait" token pauses
		     * for at least 25 ms, so this example runs as vibrate 500 ms, pause 25 ms, vibrate 200
		     * ms. The number is read from the fourth or fifth character on, so a token must start
		     * with its keyword and contain no spaces. A bad number ends the whole pattern but
		     * keeps the pulses already sent, and tokens with neither keyword are skipped.
		     */
		    public static void writeCustomVibro(String str) {
		    	
		 	   if(str.contains("vib")){
		 		   
		 		   try{
		 			   
		 			   String vibrations_on_off[] = str.split("[,]");
		 			   
		 			   
		 		    
		 			   for (String vibr_on_off : vibrations_on_off) {	
				 	   		 		   
		 			   	if(vibr_on_off.contains("vib")){
			 		   
		 				   int on = Integer.parseInt(vibr_on_off.substring(3));		 	   	 
		 			   		on = Math.min(500, on);
		 			   		Log.i("!!!!!!!!", "received ON "+ on);
		 			   		writeVibro(on);
		 			   		}
		 			   	else if (vibr_on_off.contains("wait")){
		 			   		int off = Integer.parseInt(vibr_on_off.substring(4));
		 			   		off = Math.max(off, 25);
		 			   		Log.i("!!!!!!!!", "received OFF "+ off);				   	
		 			   		waitMs(off);		 				   	
		 			   		}
		 			   	}
		 		   	   } catch (NumberFormatException | IndexOutOfBoundsException e){
		 		    	   
		 		    	   Log.i("!!!!!!!!", "received error vibro string parsing");
		 		    	   }
		 		    } else{
		 		    	Log.i("!!!!!!!!", "NOT CONTAINS VIB: " + str);
		 		    }
	    	
		    }
		    
		    
		    /**
		     * Returns true after the full sleep and false when interrupted; Thread.sleep clears
		     * the interrupt status when it throws, and it is not restored here.
		     */
		    private static boolean waitMs(int mMillis){
		  	  
		  	   boolean result = false;
		  		  try {
		  	    	Thread.sleep(mMillis);
		  	    	result = true;
		  	   }catch (InterruptedException e) {
		  	   }  
		   	   return result;
		  }
		    
		    public static void writeSensorEnable(){
		    	BLETransmitter.SenderWait(BLEProfiles.UUID_MILI_SERVICE, BLEProfiles.UUID_CHAR_SENSOR,  new byte[] { }, "WRITE_SENSOR");
		    }

		    public static void writeSensorDisable(){
		    	BLETransmitter.SenderWait(BLEProfiles.UUID_MILI_SERVICE, BLEProfiles.UUID_CHAR_SENSOR,  new byte[] { }, "WRITE_SENSOR");
		    }
		    
		    
		    public void writeHRInit (){
		    	BLETransmitter.SenderWait(BLEProfiles.UUID_HR_SERVICE, BLEProfiles.UUID_HR_CHAR_CONTROL_POINT,  new byte[] { }, "HRINIT");
		    }
		    
		    
		    
		    
		    
		    /**
		     * Packs six 16-bit values low byte first into 12 bytes, in this order: min interval,
		     * max interval, latency, timeout, a zero connection interval, and the advertising
		     * interval. For example, 500 becomes 0xF4, 0x01, and any bits above 16 are dropped.
		     */
		    private byte[] getLatency(int minConnectionInterval, int maxConnectionInterval, int latency, int timeout, int adv_interval) {

		        int connection_interval = 0;
		        return new byte[] {
		        		(byte) minConnectionInterval, (byte) (minConnectionInterval >> 8),
		        		(byte) maxConnectionInterval, (byte) (maxConnectionInterval >> 8),
		        		(byte) latency, (byte) (latency >> 8),
		        		(byte) timeout, (byte) (timeout >> 8),
		        		(byte) connection_interval, (byte) (connection_interval >> 8),
		        		(byte) adv_interval, (byte) (adv_interval >> 8) };
		    }
	    
		    
		    public byte[] getLowLatency(){
		    	int minConnectionInterval = 39; //48,75 ms
		    	int maxConnectionInterval = 49; // 61.25 ms  
		        int latency = 0;
		        int timeout = 500; // 5 seconds
		        int adv_interval = 0;
		        return getLatency(minConnectionInterval, maxConnectionInterval, latency, timeout, adv_interval);
		    }

		    	

		    public byte[] getHighLatency(){
		    	int minConnectionInterval = 460; //575 ms
		    	int maxConnectionInterval = 500; // 625 ms  
		        int latency = 0;
		        int timeout = 500; // 5 seconds
		        int adv_interval = 0;
		        return getLatency(minConnectionInterval, maxConnectionInterval, latency, timeout, adv_interval);
		    }

		    
		    
		    
		    
		    
		    /**
		     * Enables updates in two steps: local registration with setCharacteristicNotification,
		     * then a write of the CCC descriptor. The notify value is used if the characteristic
		     * supports notify, otherwise the indicate value. In those two cases it returns the
		     * result of the descriptor write. When the descriptor is missing or neither property
		     * is present, it still returns true after a successful registration and only clears
		     * hasWrittenDescriptor.
		     */
		    public boolean runNoty (BluetoothGatt gatt, UUID UUID_SERVICE, UUID UUID_CHAR){
				BluetoothGattCharacteristic characteristic = gatt.getService(UUID_SERVICE).getCharacteristic(UUID_CHAR);
				// Always true, so the ternaries below always pick the enable values.
				boolean enableFlag = true;
				boolean result;
				result =  gatt.setCharacteristicNotification(characteristic, enableFlag);
				if (result) {
				    BluetoothGattDescriptor cccDescriptor = characteristic.getDescriptor(BLEProfiles.UUID_CHAR_CCC);
				    if (cccDescriptor != null) {   
				        int properties = characteristic.getProperties();
				        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
				        	Lo.o("!!!!!!!!!!!!RUNNOTY use NOTIFICATION");    
				        	cccDescriptor.setValue(enableFlag ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				        	return gatt.writeDescriptor(cccDescriptor);
				        } else if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
				        	Lo.o("!!!!!!!!!!!!RUNNOTY use INDICATION");
				            cccDescriptor.setValue(enableFlag ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				            result = gatt.writeDescriptor(cccDescriptor);
				            hasWrittenDescriptor = true;
				        } else{				        	
				        	hasWrittenDescriptor = false;
				        }
				    }
				    else{
				    	Lo.o("!!!!!!!!!!!!RUNNOTY WARN!!! sleep descriptor null");
	    	    		hasWrittenDescriptor = false;} 
				    }
				    else{
				    	hasWrittenDescriptor = false;
				    	Lo.o("!!!!!!!!!!!!RUNNOTY ERROR!!! Unable to enable notification for " + characteristic.getUuid());}    	
			 return result;   
		    }

}
