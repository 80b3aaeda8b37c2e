/*
 * Stand-in for Umeng feedback's com.umeng.fb.model.UserInfo (not served): the user's contact
 * entries (e.g. "e-mail") sent with feedback.
 */
package com.umeng.fb.model;

import java.util.Map;

public class UserInfo {
	private Map<String, String> mContact;

	public Map<String, String> getContact() {
		return mContact;
	}

	public void setContact(Map<String, String> contact) {
		mContact = contact;
	}
}
