/*
 * Holds the outcome of an authentication reply parsed as an XMLObject. The constructor reads the
 * status, failure details, license entries and account id once, and the getters only report them.
 * The license property maps back getFeatureInteger, getLicensePackage and canAddDevice.
 */
package com.eldanex.base.service;

import com.eldanex.base.xml.Node;
import com.eldanex.base.xml.XMLObject;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AuthenticationInfo {
	public AuthenticationInfo(final String emailId, final XMLObject xo) {
		this.emailId = emailId;
		// With no reply the result is a failure with an empty license list, empty details and
		// account id -1.
		if (xo == null) {
			this.success = false;
			this.licenses = new LinkedList<Map>();
			return;
		} else {
			// Compared ignoring case, so "SUCCESS" also counts; details are read only on failure.
			if (xo.getNodeText("/status").equalsIgnoreCase("success")) {
				this.success = true;
			} else {
				this.success = false;
				try {
					this.statusDetails = xo.getNodeText("/details");
				} catch (Exception e) {
				}
			}
		}
		this.licenses = Collections.synchronizedList(new LinkedList<>());
		for (final Node n : xo.getNodes("/licenses/license")) {
			this.licenses.add(n.getProperties());
		}
		try {
			// Absent or non-numeric text makes the parse throw, leaving accountId at -1.
			this.accountId = Long.parseLong(xo.getNodeText("/" + IUser.ACCOUNTID));
		} catch (Exception e) {
		}
	}

	public int getFeatureInteger(final String featureName) {
		final LicenseService ls = new LicenseService();
		return ls.getFeatureAllowedInteger(licenses, featureName);
	}

	public boolean isSuccess() {
		return success;
	}

	public String getStatusDetails() {
		return statusDetails;
	}

	@Override
	public String toString() {
		return "User:" + this.emailId + ", auth:" + this.success + ", licenses:" + licenses;
	}

	public String getLicensePackage() {
		String lc = null;
		// Every entry is checked, so with several APPS licenses the last one's name wins. Entries
		// lacking either key are skipped, and the result stays null if none match.
		for(Map m : licenses) {
			try {
				String catg = m.get (ILicense.PROPS.CATEGORY.name()).toString();
				if (catg.equalsIgnoreCase("APPS")) {
					lc = m.get(ILicense.PROPS.NAME.name()).toString();
				}
			} catch (Exception e) {}
		}
		return lc;
	}

	public long getAccountId() {
		return accountId;
	}
	
	public boolean canAddDevice() {
		try {
			// Allowed minus used must be positive: 5 allowed and 3 used gives 2, so true; 5 and 5
			// gives 0, so false. An exception in the lookup prints a trace and allows the device.
			if ((getFeatureInteger(ILicense.FEATURES_LICENSE_PRIVATECLOUD.PrivateCloud_Clients.name()))
					- getFeatureInteger(ILicense.FEATURES_LICENSE_PRIVATECLOUD.PrivateCloud_Clients_Used.name()) > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		return false;
	}

	public String getEmailId() {
		return emailId;
	}

	public List<Map> getLicenses() {
		return licenses;
	}

	private final boolean success;
	private String statusDetails = "";
	private final List<Map> licenses;
	private String emailId;
	private long accountId = -1L;
}
