package com.minetor.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CIDRIPTest {

	@Test
	public void netmaskBecomesPrefixAndNormaliseClearsHostBits() {
		CIDRIP ip = new CIDRIP("192.168.1.77", "255.255.255.0");
		assertEquals("192.168.1.77/24", ip.toString());
		assertTrue(ip.normalise());
		assertEquals("192.168.1.0/24", ip.toString());
		assertFalse(ip.normalise());
		assertEquals("200.1.2.3/32", new CIDRIP("200.1.2.3", "255.0.255.0").toString());
		CIDRIP all = new CIDRIP("10.1.2.3", "0.0.0.0");
		assertTrue(all.normalise());
		assertEquals("0.0.0.0/0", all.toString());
	}
}
