package com.normetro.rtsp.util;

/**
 * A value that is written in quotes.
 */
public class QuotedObject {

	/**
	 * The value, without its quotes.
	 */
	protected Object m_value;

	/**
	 * Creates a quoted value.
	 * 
	 * @param value
	 *            the value, without its quotes
	 */
	public QuotedObject(Object value) {
		m_value = value;
	}

	/**
	 * Returns the value as a string.
	 * 
	 * @return the value's text, or null for no value
	 */
	public String getAsString() {
		return m_value == null ? null : m_value.toString();
	}

	/**
	 * Returns the value in quotes, as it is written.
	 */
	public String toString() {
		return "\"" + m_value + "\"";
	}

}
