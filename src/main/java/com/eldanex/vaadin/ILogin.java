/*
 * Authenticates with a user name and password; the call may throw.
 */
package com.eldanex.vaadin;

public interface ILogin {
	public void authenticate(String username, String password) throws Exception;

}
