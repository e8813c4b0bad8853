/*
 * Wraps GATT reads and writes on the shared ServiceSensor.mGatt connection, finding each
 * characteristic by its service and characteristic UUIDs. Sender and Reader issue the request at
 * once on the caller's thread. SenderWait and ReaderWait start a new thread that first pauses for
 * the static DeviceProfil.senderWait or readerWait and then calls them. Nothing is returned here:
 * the outcome of each request arrives later through the GATT callbacks, which the profile classes
 * handle.
 */
package ru.garlavex.mi.miband.BLEPrfoles;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Arrays;
import java.util.UUID;

import ru.garlavex.mi.miband.services.ServiceSensor;

public class BLETransmitter {
	
	
	public static void SenderWait(final UUID SERVICE, final UUID CHAR, final byte[] SENDDATA, final String COMMENT){
		
		  Thread senderThread = new Thread() {
	            @Override
	            public void run() {
	                try {
	                    synchronized (this) {
	                        // Waits on the thread's own monitor, which nothing notifies, so this
	                        // acts as a plain delay; an interrupt only ends the pause early, and
	                        // the request still runs.
	                        wait(DeviceProfil.senderWait);
	                    }
	                } catch (InterruptedException ex) {                    
	                }

	                // running the request after the profile's sender delay
	                Sender(SERVICE, CHAR, SENDDATA, COMMENT);
	            }
	        };

	         senderThread.start();
		        };
	
				
		
		public static void Sender (UUID SERVICE, UUID CHAR, byte[] SENDDATA, String COMMENT){
			   System.out.println("!!!we are sending "+COMMENT +"|Service: "+ SERVICE.toString()+ "|Char: "+CHAR.toString() + "|DATA: "+ Arrays.toString(SENDDATA));
			   BluetoothGattCharacteristic chrt_sender = getMiliServices(SERVICE).getCharacteristic(CHAR);
			   if (chrt_sender != null) {
			            chrt_sender.setValue(SENDDATA);
			            // A true result only means the write was queued; the written value comes
			            // back later in the write callback.
			            if (ServiceSensor.mGatt.writeCharacteristic(chrt_sender)) {
			                System.out.println(COMMENT+" sended success!");
			            } else {
			             System.out.println(COMMENT+" SENDING ERROR!!!");   
			            }
			        } else {
			         System.out.println(COMMENT+" NOT AVALIBLE!!!");   
			        }   
		   };
		   
		   
		 public static void Reader (UUID SERVICE, UUID CHAR, String COMMENT){
			 System.out.println("!!!we are reading "+COMMENT+"|Service: "+ SERVICE.toString()+ "|Char: "+CHAR.toString()); 
		        ServiceSensor.mGatt.readCharacteristic(getMiliServices(SERVICE).getCharacteristic(CHAR));

		     };
			   
			  
    public static void ReaderWait(final UUID SERVICE, final UUID CHAR, final String COMMENT) {	
	          Thread requestThread = new Thread() {
	            @Override
	            public void run() {
	                try {
	                    synchronized (this) {
	                        wait(DeviceProfil.readerWait);
	                    }
	                } catch (InterruptedException ex) {                    
	                }

	                // running the request after the profile's reader delay
	                Reader(SERVICE, CHAR, COMMENT);
	            }
	        };

	         requestThread.start();
		        };
				        
			       
		/**
		 * Android's getService returns null when mGatt has no service with this UUID, for example
		 * before service discovery has finished.
		 */
		private static BluetoothGattService getMiliServices(UUID SERVICE) {
		        return ServiceSensor.mGatt.getService(SERVICE);
		    }

}
