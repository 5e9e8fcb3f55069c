/*
 * An immutable email entry whose type, value and description are fixed by the constructor.
 */
package com.bravotro.common.core.model;

public class NgnEmail {
	public enum EmailType {
		None
	}

	private final EmailType type;
	private final String value;
	private final String description;

	public NgnEmail(EmailType type, String value, String description) {
		this.type = type;
		this.value = value;
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	/**
	 * Despite its name, this returns the EmailType given at construction.
	 */
	public EmailType getPhoneType() {
		return this.type;
	}

	public String getValue() {
		return this.value;
	}
}
