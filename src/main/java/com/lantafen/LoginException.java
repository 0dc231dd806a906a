/*
 * Unchecked error raised when a login attempt is judged to have failed.
 */
package com.lantafen;

public class LoginException extends RuntimeException {
	private static final long serialVersionUID = -2290278169385649195L;

	public LoginException(String message) {
		super(message);
	}
	public LoginException(){
		
	}
}
