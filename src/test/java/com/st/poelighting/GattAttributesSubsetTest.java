/*
 * Checks that GattAttributesSubset.lookup returns the name of a UUID in its table, and the given
 * default for one outside it, such as MESH_SERVICE.
 */
package com.st.poelighting;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GattAttributesSubsetTest {

	@Test
	public void lookupNamesKnownUuidsAndFallsBackForOthers() {
		assertEquals("Dongle Service", GattAttributesSubset.lookup(GattAttributesSubset.DONGLE_SERVICE, "?"));
		assertEquals("Transmit data",
				GattAttributesSubset.lookup(GattAttributesSubset.STDONGLE_TX_CHARACTERISTIC, "?"));
		assertEquals("Unknown", GattAttributesSubset.lookup(GattAttributesSubset.MESH_SERVICE, "Unknown"));
	}
}
