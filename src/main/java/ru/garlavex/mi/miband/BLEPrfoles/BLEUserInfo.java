/*
 * getBytes lays the fields out at fixed offsets in one 20-byte array. crc8 checks the first 19
 * bytes, and the result is XOR-ed with the MAC's last octet, so the same info gives a different
 * last byte for each band.
 */
package ru.garlavex.mi.miband.BLEPrfoles;

import java.nio.charset.StandardCharsets;

/**
 * The user-info record the band takes on its user-info characteristic: 19 data bytes and a check
 * byte tied to the band's MAC address.
 */
public class BLEUserInfo {
	private static final int ALIAS_LENGTH = 10;

	private final int uid;
	private final int gender;
	private final int age;
	private final int height;
	private final int weight;
	private final String alias;
	private final int type;

	public BLEUserInfo(int uid, int gender, int age, int height, int weight, String alias, int type) {
		this.uid = uid;
		this.gender = gender;
		this.age = age;
		this.height = height;
		this.weight = weight;
		this.alias = alias;
		this.type = type;
	}

	public byte[] getBytes(String mac) {
		byte[] data = new byte[20];
		for (int i = 0; i < 4; i++) {
			// Least significant byte first: uid 0x01020304 gives the bytes 4, 3, 2, 1.
			data[i] = (byte) (uid >> (8 * i));
		}
		data[4] = (byte) gender;
		data[5] = (byte) age;
		data[6] = (byte) height;
		data[7] = (byte) weight;
		data[8] = (byte) type;
		byte[] name = alias.getBytes(StandardCharsets.UTF_8);
		// The alias fills bytes 9 to 18. UTF-8 longer than 10 bytes is cut, and a shorter alias
		// leaves zeros behind it.
		System.arraycopy(name, 0, data, 9, Math.min(name.length, ALIAS_LENGTH));

		// Parses the MAC's last two characters as hex, so "…:FF" gives 255. A MAC shorter than two
		// characters throws.
		int lastMacByte = Integer.parseInt(mac.substring(mac.length() - 2), 16);
		data[19] = (byte) (crc8(data, 19) ^ lastMacByte);
		return data;
	}

	/** CRC-8/MAXIM: reflected polynomial 0x8C, initial value 0. */
	static int crc8(byte[] data, int length) {
		int crc = 0;
		for (int i = 0; i < length; i++) {
			crc ^= data[i] & 0xff;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8c : crc >>> 1;
			}
		}
		return crc;
	}
}
