package com.normetro.mimemessage.sdp.fields;

/**
 * One line of a session description: <code>type=value</code>.
 */
public class SDPField {

	/**
	 * The field's type letter.
	 */
	private final char m_type;

	/**
	 * The field's value.
	 */
	private String m_value;

	/**
	 * Creates a field.
	 * 
	 * @param type
	 *            the type letter, such as <code>a</code>
	 * @param value
	 *            the text after <code>=</code>
	 */
	public SDPField(char type, String value) {
		m_type = type;
		m_value = value;
	}

	/**
	 * Returns the type letter.
	 * 
	 * @return the type letter
	 */
	public char getType() {
		return m_type;
	}

	/**
	 * Returns the value.
	 * 
	 * @return the text after <code>=</code>
	 */
	public String getValue() {
		return m_value;
	}

	/**
	 * Sets the value.
	 * 
	 * @param value
	 *            the text after <code>=</code>
	 */
	protected void setValue(String value) {
		m_value = value;
	}

	/**
	 * Returns the line without its line end.
	 */
	public String toString() {
		return m_type + "=" + getValue();
	}

}
