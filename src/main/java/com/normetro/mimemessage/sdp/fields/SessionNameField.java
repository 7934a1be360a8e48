package com.normetro.mimemessage.sdp.fields;

/**
 * The session name: <code>s=name</code>.
 */
public class SessionNameField extends SDPField {

	/**
	 * Creates the field with an empty name.
	 */
	public SessionNameField() {
		super('s', "");
	}

	/**
	 * Sets the session name.
	 * 
	 * @param name
	 *            the name
	 */
	public void setSessionName(String name) {
		setValue(name);
	}

}
