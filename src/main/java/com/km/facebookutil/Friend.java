package com.km.facebookutil;

/**
 * facebook friend
 */
public class Friend {

	/** facebook id; "me" for the user */
	public String id;

	/**
	 * Shown in the friend row; "My Photos" for the user.
	 */
	public String name;
}
