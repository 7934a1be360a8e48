package com.normetro.rtsp.header.impl;

import com.normetro.http.util.NameValueList;
import com.normetro.rtsp.header.TransportHeader;

/**
 * One transport specification: <code>protocol/profile[/lower]</code> and
 * <code>;name[=value]</code> parameters.
 */
public class TransportHeaderImpl extends RTSPHeader implements TransportHeader {

	/**
	 * The transport, such as <code>RTP/AVP/TCP</code>.
	 */
	private final String m_transport;

	/**
	 * The parameters in their order; a null value is a parameter without one.
	 */
	private NameValueList m_parameters = new NameValueList("=", ";");

	/**
	 * Creates the header from one specification.
	 * 
	 * @param specification
	 *            such as <code>RTP/AVP;unicast;client_port=5000-5001</code>
	 */
	public TransportHeaderImpl(String specification) {
		super("Transport", null);
		String[] parts = specification.split(";");
		m_transport = parts[0].trim();
		for (int i = 1; i < parts.length; i++) {
			String parameter = parts[i].trim();
			int equals = parameter.indexOf('=');
			if (equals < 0) {
				m_parameters.setValue(parameter, null);
			} else {
				m_parameters.setValue(parameter.substring(0, equals), parameter.substring(equals + 1));
			}
		}
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		TransportHeaderImpl header = (TransportHeaderImpl) super.clone();
		header.m_parameters = (NameValueList) m_parameters.clone();
		return header;
	}

	/**
	 * @see com.normetro.rtsp.header.impl.RTSPHeader#encodeBody()
	 */
	protected String encodeBody() {
		return m_parameters.isEmpty() ? m_transport : m_transport + ";" + m_parameters.encode();
	}

	/**
	 * @see com.normetro.rtsp.header.TransportHeader#getClientPortLow()
	 */
	public int getClientPortLow() {
		String ports = (String) m_parameters.getValue("client_port");
		return ports == null ? -1 : Integer.parseInt(ports.split("-")[0].trim());
	}

	/**
	 * @see com.normetro.rtsp.header.TransportHeader#getLowerTransport()
	 */
	public String getLowerTransport() {
		String[] parts = m_transport.split("/");
		return parts.length > 2 ? parts[2] : null;
	}

	/**
	 * @see com.normetro.rtsp.header.TransportHeader#setParameter(String,
	 *      String)
	 */
	public void setParameter(String name, String value) {
		m_parameters.setValue(name, value);
	}

}
