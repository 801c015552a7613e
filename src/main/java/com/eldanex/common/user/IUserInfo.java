package com.eldanex.common.user;

/**
 * User details shared by the account forms.
 */
public interface IUserInfo {
	/** The questions a user may pick to be reminded of a password. */
	public static final String[] REMINDERQUESTIONS = {
			"What is the name of your first pet?",
			"What is your mother's maiden name?",
			"In which city were you born?",
			"What was the name of your first school?",
			"What is your favourite book?"
	};
}
