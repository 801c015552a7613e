package com.eldanex.common.user;

import java.io.Serializable;

/**
 * The account a visitor is signed in with: its login id and password.
 */
@SuppressWarnings("serial")
public class AccountBean implements Serializable {
	private final String loginId;
	private final String password;

	public AccountBean(String loginId, String password) {
		this.loginId = loginId;
		this.password = password;
	}
}
