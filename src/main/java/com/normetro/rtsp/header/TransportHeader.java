package com.normetro.rtsp.header;

/**
 * One transport specification of the <code>Transport</code> header, such as
 * <code>RTP/AVP/UDP;unicast;client_port=5000-5001</code>.
 */
public interface TransportHeader extends Header {

	/**
	 * Returns the client's first port.
	 * 
	 * @return the low end of <code>client_port</code>, or -1 if it is not given
	 */
	int getClientPortLow();

	/**
	 * Returns the lower transport.
	 * 
	 * @return <code>UDP</code> or <code>TCP</code>, or null if it is not given
	 */
	String getLowerTransport();

	/**
	 * Sets a parameter of the specification.
	 * 
	 * @param name
	 *            the parameter name
	 * @param value
	 *            the value, or null for a parameter without one
	 */
	void setParameter(String name, String value);

}
