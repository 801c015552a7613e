package com.eldanex.mail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Throw-away mail domains, refused at signup.
 */
public class DisposableEmail {
	private static final Set<String> DOMAINS = new HashSet<String>(Arrays.asList(
			"mailinator.com", "guerrillamail.com", "guerrillamail.net", "sharklasers.com", "10minutemail.com",
			"temp-mail.org", "tempmail.com", "yopmail.com", "throwawaymail.com", "trashmail.com",
			"getnada.com", "dispostable.com", "maildrop.cc", "fakeinbox.com", "mintemail.com",
			"mohmal.com", "emailondeck.com", "spamgourmet.com", "mytemp.email", "tempail.com"));

	/** True when the domain of the address, or a domain above it, is in the list. */
	public static boolean isDisposable(String email) {
		if (email == null) return false;
		String domain = email.substring(email.lastIndexOf('@') + 1).trim().toLowerCase();
		for (; !domain.isEmpty(); domain = domain.substring(domain.indexOf('.') + 1)) {
			if (DOMAINS.contains(domain)) return true;
			if (domain.indexOf('.') < 0) break;
		}
		return false;
	}
}
