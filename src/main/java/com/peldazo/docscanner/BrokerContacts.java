package com.peldazo.docscanner;

/**
 * A broker found in the CRM: its id as the key, and its name.
 */
public class BrokerContacts {

	/**
	 * Neither field is checked; either may stay null until set.
	 */
	private String key;
	private String name;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
