package com.normetro.mimemessage.sdp.fields;

/**
 * The origin: <code>o=- id version IN IP4 address</code>.
 */
public class OriginField extends SDPField {

	/**
	 * The session id.
	 */
	private long m_sessionId;

	/**
	 * The session version.
	 */
	private long m_sessionVersion;

	/**
	 * The address of the host that made the session.
	 */
	private String m_address;

	/**
	 * Creates the field.
	 */
	public OriginField() {
		super('o', null);
	}

	/**
	 * @see com.normetro.mimemessage.sdp.fields.SDPField#getValue()
	 */
	public String getValue() {
		return "- " + m_sessionId + " " + m_sessionVersion + " " + networkAddress(m_address);
	}

	/**
	 * Writes an address with its network and address type.
	 * 
	 * @param address
	 *            an IPv4 or IPv6 address
	 * @return <code>IN IP4 address</code> or <code>IN IP6 address</code>
	 */
	static String networkAddress(String address) {
		return (address.indexOf(':') >= 0 ? "IN IP6 " : "IN IP4 ") + address;
	}

	/**
	 * Sets the address.
	 * 
	 * @param address
	 *            an IPv4 or IPv6 address
	 */
	public void setAddress(String address) {
		m_address = address;
	}

	/**
	 * Sets the session id.
	 * 
	 * @param sessionId
	 *            the session id
	 */
	public void setSessionId(long sessionId) {
		m_sessionId = sessionId;
	}

	/**
	 * Sets the session version.
	 * 
	 * @param sessionVersion
	 *            the session version
	 */
	public void setSessionVersion(long sessionVersion) {
		m_sessionVersion = sessionVersion;
	}

}
