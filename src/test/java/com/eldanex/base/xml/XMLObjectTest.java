/*
 * Feeds one success document and one failure document through XMLObject into AuthenticationInfo
 * and checks what each getter reads back.
 */
package com.eldanex.base.xml;

import static org.junit.jupiter.api.Assertions.*;

import com.eldanex.base.service.AuthenticationInfo;

import org.junit.jupiter.api.Test;

/** The reading of a cloud answer: paths relative to the document element, licence nodes. */
class XMLObjectTest {
	@Test
	void authenticationFromXml() throws Exception {
		// The status " Success " has surrounding spaces and a capital letter, yet isSuccess is
		// true.
		AuthenticationInfo ok = new AuthenticationInfo("a@b.c", new XMLObject("<response><status> Success </status>"
				+ "<ACCOUNTID>42</ACCOUNTID><licenses><license CATEGORY=\"APPS\"><NAME>Pro</NAME></license>"
				+ "<license CATEGORY=\"OTHER\"><NAME>X</NAME></license></licenses></response>"));
		assertTrue(ok.isSuccess());
		assertEquals(42L, ok.getAccountId());
		assertEquals(2, ok.getLicenses().size());
		assertEquals("APPS", ok.getLicenses().get(0).get("CATEGORY"));
		// The licence package comes from the licence whose CATEGORY is APPS, not from the OTHER
		// one.
		assertEquals("Pro", ok.getLicensePackage());

		AuthenticationInfo failed = new AuthenticationInfo("a@b.c",
				new XMLObject("<response><status>failed</status><details>bad password</details></response>"));
		assertFalse(failed.isSuccess());
		assertEquals("bad password", failed.getStatusDetails());
		// With no ACCOUNTID node the account id is -1, and with no licences node the list is empty
		// rather than null.
		assertEquals(-1L, failed.getAccountId());
		assertTrue(failed.getLicenses().isEmpty());
	}

}
