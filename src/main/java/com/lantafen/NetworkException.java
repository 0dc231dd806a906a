/*
 * Unchecked, message-less error used to rethrow I/O failures from page loads and clicks.
 */
package com.lantafen;

public class NetworkException extends RuntimeException {
	private static final long serialVersionUID = 2534128948064190655L;

}
