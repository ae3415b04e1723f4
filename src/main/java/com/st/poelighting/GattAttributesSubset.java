/*
 * Maps GATT service and characteristic UUID strings to readable names for display, and falls back
 * to a caller-supplied default when a UUID is unknown. The public constants name the UUIDs used
 * elsewhere, and the static block fills the map once, when the class loads.
 */
package com.st.poelighting;

import java.util.HashMap;

public class GattAttributesSubset {
	/**
	 * Keys are exact strings, so lookup is case-sensitive and a UUID in a different letter case
	 * will not match.
	 */
	private static HashMap<String, String> attributes = new HashMap<String, String>();
	public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

	/**
	 * The mesh UUIDs are never added to the map, so lookup returns the default for them.
	 */
	public static String MESH_SERVICE = "283C1F30-43C3-11E4-916C-0800200C9A66";
	public static String STMESH_CHARACTERISTIC1 = "283C1F31-43C3-11E4-916C-0800200C9A66";
	public static String STMESH_CHARACTERISTIC2 = "283C1F32-43C3-11E4-916C-0800200C9A66";

	public static String CONTROL_SERVICE = "03366e80-cf3a-11e1-9ab4-0002a5d5c51b";
	public static String DONGLE_SERVICE = "d973f2e0-b19e-11e2-9e96-0800200c9a66";

	public static String STDONGLE_TX_CHARACTERISTIC = "d973f2e1-b19e-11e2-9e96-0800200c9a66";
	public static String STDONGLE_RX_CHARACTERISTIC = "d973f2e2-b19e-11e2-9e96-0800200c9a66";
	public static String STATUS_CHARACTERISTIC = "d973f2e3-b19e-11e2-9e96-0800200c9a66";
	public static String BATTERY_CHARACTERISTIC = "350a1b80-cf4b-11e1-ac36-0002a5d5c51b";
	public static String CONTROL_CHARACTERISTIC = "360a1b80-cf4b-11e1-ac36-0002a5d5c51b";

	static {
		attributes.put("00001801-0000-1000-8000-00805f9b34fb",
				"Attribute profile");
		attributes.put("00001800-0000-1000-8000-00805f9b34fb",
				"Generic access profile");

		attributes.put(CONTROL_SERVICE, "Control Service");
		attributes.put(DONGLE_SERVICE, "Dongle Service");

		attributes.put("00002a00-0000-1000-8000-00805f9b34fb",
				"Device name (bluenrg)");
		attributes.put("00002a01-0000-1000-8000-00805f9b34fb", "Appearance");
		attributes.put("00002a02-0000-1000-8000-00805f9b34fb", "Reserved");
		attributes.put("00002a03-0000-1000-8000-00805f9b34fb", "Reserved");
		attributes.put("00002a04-0000-1000-8000-00805f9b34fb", "Reserved");
		attributes.put("00002a05-0000-1000-8000-00805f9b34fb", "Reserved");
		attributes.put(CLIENT_CHARACTERISTIC_CONFIG,
				"Client Characteristic Configuration");

		attributes.put(STDONGLE_TX_CHARACTERISTIC, "Transmit data");
		attributes.put(STDONGLE_RX_CHARACTERISTIC, "Receive data");
		attributes.put(STATUS_CHARACTERISTIC, "Device status");
		attributes.put(BATTERY_CHARACTERISTIC, "Battery");
		attributes.put(CONTROL_CHARACTERISTIC, "Control");
	}

	/**
	 * Returns the registered name for uuid, or defaultName if there is none; a null uuid also
	 * yields defaultName because no null key is ever stored.
	 */
	public static String lookup(String uuid, String defaultName) {
		String name = attributes.get(uuid);
		return name == null ? defaultName : name;
	}
}
