/*
 * Holds a single matched-contact string behind a getter and setter, and implementing Type lets an
 * instance be used wherever a java.lang.reflect.Type is expected.
 */
package com.valmebex.hotshots.contacts;

import java.lang.reflect.Type;

public class ContactType implements Type{
	private String matched_contact;
	
	public String getMatched_contact() {
		return matched_contact;
	}
	public void setMatched_contact(String matched_contact) {
		this.matched_contact = matched_contact;
	}
}
