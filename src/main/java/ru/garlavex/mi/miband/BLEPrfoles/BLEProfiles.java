/*
 * Holds the Bluetooth LE UUIDs that the app uses to find the band's services, characteristics and
 * descriptor. Each UUID is built by putting a four-hex-digit short id into the Bluetooth base
 * UUID. The band's own service and its characteristics use fee0 and ffxx. The alert, generic,
 * heart-rate and CCC entries use Bluetooth SIG assigned numbers.
 */
package ru.garlavex.mi.miband.BLEPrfoles;

import java.util.UUID;

public class BLEProfiles {
	/**
	 * Bluetooth base UUID with %s standing for a 16-bit short id: "fee0" gives
	 * 0000fee0-0000-1000-8000-00805f9b34fb. String.format fills the placeholder once per constant
	 * when the class loads.
	 */
	private static final String BASE_UUID = "0000%s-0000-1000-8000-00805f9b34fb";

	public static final UUID UUID_MILI_SERVICE = UUID.fromString(String.format(BASE_UUID, "fee0"));
	public static final UUID UUID_CHAR_DEVICE_INFO = UUID.fromString(String.format(BASE_UUID, "ff01"));
	public static final UUID UUID_CHAR_NOTIFICATION = UUID.fromString(String.format(BASE_UUID, "ff03"));
	public static final UUID UUID_CHAR_USER_INFO = UUID.fromString(String.format(BASE_UUID, "ff04"));
	public static final UUID UUID_CHAR_CONTROL_POINT = UUID.fromString(String.format(BASE_UUID, "ff05"));
	public static final UUID UUID_CHAR_REALTIME_STEPS = UUID.fromString(String.format(BASE_UUID, "ff06"));
	public static final UUID UUID_CHAR_LE_PARAMS = UUID.fromString(String.format(BASE_UUID, "ff09"));
	public static final UUID UUID_CHAR_DATE_TIME = UUID.fromString(String.format(BASE_UUID, "ff0a"));
	public static final UUID UUID_CHAR_BATTERY = UUID.fromString(String.format(BASE_UUID, "ff0c"));
	public static final UUID UUID_CHAR_SENSOR = UUID.fromString(String.format(BASE_UUID, "ff0e"));
	public static final UUID UUID_CHAR_PAIR = UUID.fromString(String.format(BASE_UUID, "ff0f"));

	/**
	 * Immediate Alert service (0x1802) and its Alert Level characteristic (0x2a06), both standard
	 * assigned numbers.
	 */
	public static final UUID UUID_MILI_SERVICE_ALERT = UUID.fromString(String.format(BASE_UUID, "1802"));
	public static final UUID UUID_CHAR_NOTY = UUID.fromString(String.format(BASE_UUID, "2a06"));

	public static final UUID UUID_GENERIC_SERVICE = UUID.fromString(String.format(BASE_UUID, "1800"));
	public static final UUID UUID_CHAR_GENERIC_DEVICE_NAME = UUID.fromString(String.format(BASE_UUID, "2a00"));

	/**
	 * Standard Heart Rate service with its Heart Rate Measurement and Heart Rate Control Point
	 * characteristics.
	 */
	public static final UUID UUID_HR_SERVICE = UUID.fromString(String.format(BASE_UUID, "180d"));
	public static final UUID UUID_HR_CHAR_HRM = UUID.fromString(String.format(BASE_UUID, "2a37"));
	public static final UUID UUID_HR_CHAR_CONTROL_POINT = UUID.fromString(String.format(BASE_UUID, "2a39"));

	/**
	 * Client characteristic configuration descriptor (0x2902). A client writes it on a
	 * characteristic to turn notifications for that characteristic on or off.
	 */
	public static final UUID UUID_CHAR_CCC = UUID.fromString(String.format(BASE_UUID, "2902"));
}
