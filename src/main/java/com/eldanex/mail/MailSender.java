package com.eldanex.mail;

import java.util.regex.Pattern;

/**
 * E-mail address checks.
 */
public class MailSender {
	private static final Pattern ADDRESS = Pattern.compile("^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
			+ "@([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}$");

	/**
	 * True when the address is well formed and its domain has a dot; no network look-up.
	 */
	public static boolean isValidEMailDomain(String email) {
		return email != null && ADDRESS.matcher(email.trim()).matches();
	}
}
