package com.normetro.mimemessage.sdp.fields;

/**
 * The time the session is active, unbounded: <code>t=0 0</code>.
 */
public class TimeField extends SDPField {

	/**
	 * Creates the field.
	 */
	public TimeField() {
		super('t', "0 0");
	}

}
