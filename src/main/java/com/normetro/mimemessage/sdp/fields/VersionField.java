package com.normetro.mimemessage.sdp.fields;

/**
 * The protocol version: <code>v=0</code>.
 */
public class VersionField extends SDPField {

	/**
	 * Creates the field.
	 */
	public VersionField() {
		super('v', "0");
	}

}
