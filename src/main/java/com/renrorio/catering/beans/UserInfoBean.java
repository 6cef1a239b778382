/*
 * Holds a user's id; a null id is how the rest of the code means no one is logged in.
 */
package com.renrorio.catering.beans;

public class UserInfoBean {
	private String id;

	public UserInfoBean(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
