/*
 * Shared static settings: preference keys, the chat app's package name, the log file name, and the
 * billing public key and product id used by ActivitySettings.
 */
package ru.garlavex.mi.miband;

public class Config {
	public static boolean microsecond_in_log = true;
	public final static String LOG_FILE = "MIBAND_LOG.log";
	public final static String APP_MI_BAND_CHAT_INSTALLED = "TRIGGER_MI_BAND_CHAT_APP_IS_INSTALLED";
	public final static String APP_MI_BAND_CHAT_CONFIGURED = "TRIGGER_MI_BAND_CHAT_APP_IS_CONFIGURED";
	public final static String MIBAND_CHAT_APP_PACKAGE_NAME = "ru.garlavex.mi.chat";

	public static boolean MIBAND_CHAT_APP_IS_ANSTALLED = false;
	/**
	 * Preference key set to true once a purchase carrying the expected developer payload is found
	 * or completed.
	 */
	public final static String APP_IS_PURCHASED_TAG = "THE_PURCHASE_OF_APP_20171210";
	
	static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";	
	
	/**
	 * Product id that is bought, then found and consumed in the inventory query.
	 */
	static String DONATE_PURCASE_PRODUCT_NAME = "miband_data_purchase_first_20171210";
}
