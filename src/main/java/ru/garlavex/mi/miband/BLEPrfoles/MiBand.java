/*
 * Holds the latest values read from the band and publishes each change to java.util.Observable
 * observers. Every setter stores its value, marks the object changed and calls notifyObservers,
 * which runs each observer's update synchronously on the caller's thread.
 */
package ru.garlavex.mi.miband.BLEPrfoles;

import android.util.Log;

import java.util.Observable;

public class MiBand extends Observable{

    public String mBTAddress;
    public String mName;
    public int mBattery;
    public int mSteps;
    public boolean pairingIsDone = false;
    public boolean isHRavalible = false;
    public boolean isSensoravalible = false;

    public void setSteps(int value) {
        mSteps = value;
        Log.i("settings steps", value + " steps");
        setChanged();
        notifyObservers();
    }

    public void setBattery(int value) {
        mBattery = value;
        Log.i("settings battery", value + " %");
        setChanged();
        notifyObservers();
    }

    public void setName(String value) {
        mName = value;
        Log.i("settings name", value+"");
        setChanged();
        notifyObservers();
    }
    
    
    public void setGettingInfo(boolean value) {
    	// Writes pairingIsDone: the profiles pass false on pairing success and true once the
    	// battery step is done.
    	pairingIsDone = value;
        setChanged();
        notifyObservers();
    }
    
    public void  updateHRavalible(boolean value) {
    	isHRavalible = value;
        setChanged();
        notifyObservers();
    }
    
    public void  updateSensoravalible(boolean value) {
    	isSensoravalible = value;
        setChanged();
        notifyObservers();
    }

}
