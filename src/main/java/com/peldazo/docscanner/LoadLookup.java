package com.peldazo.docscanner;

/**
 * One entry of the CRM's lookup list: the key sent back and the value shown.
 */
public class LoadLookup {

	/**
	 * Neither field is checked; either may stay null until set.
	 */
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
