package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.Header;

/**
 * An RTSP header: a name and a body, encoded as <code>Name: body</code> and a
 * line end. The body is a plain value unless a subclass encodes it.
 */
public abstract class RTSPHeader implements Header, Cloneable {

	/**
	 * A flag that the message parser shares; false unless it is set.
	 */
	public static boolean z;

	/**
	 * The header name.
	 */
	private final String m_name;

	/**
	 * The plain value of the header.
	 */
	protected String m_value;

	/**
	 * Creates a header.
	 * 
	 * @param name
	 *            the header name
	 * @param value
	 *            the plain value, or null where a subclass encodes the body
	 */
	protected RTSPHeader(String name, String value) {
		m_name = name;
		m_value = value;
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

	/**
	 * Returns the header line.
	 * 
	 * @return <code>Name: body</code> and a line end
	 */
	public String encode() {
		return m_name + ": " + encodeBody() + "\r\n";
	}

	/**
	 * Returns the body of the header.
	 * 
	 * @return the body text
	 */
	protected String encodeBody() {
		return m_value;
	}

	/**
	 * Headers are equal when they are of one class and encode alike.
	 */
	public boolean equals(Object obj) {
		return (obj != null) && (obj.getClass() == getClass()) && ((RTSPHeader) obj).encode().equals(encode());
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return encode().hashCode();
	}

	/**
	 * @see com.normetro.rtsp.header.Header#getName()
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * Returns the header line.
	 */
	public String toString() {
		return encode();
	}

}
