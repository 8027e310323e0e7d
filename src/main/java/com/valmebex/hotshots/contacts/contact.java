package com.valmebex.hotshots.contacts;

/**
 * Holds the contacts account type
 *
 */
public class contact {
	/**
	 * Account type string for contacts that belong to this app.
	 */
	public static final String ACCOUNT_TYPE = "com.valmebex.hotshots.contacts";
}
