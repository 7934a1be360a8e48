package com.normetro.rtsp.message;

import com.normetro.http.header.impl.StatusLine;

/**
 * An RTSP response: its status line, headers and body.
 */
public class Response extends Message implements Cloneable {

	/**
	 * The status line.
	 */
	private StatusLine m_statusLine;

	/**
	 * Creates a response without headers.
	 * 
	 * @param statusLine
	 *            the version, status code and reason phrase
	 */
	public Response(StatusLine statusLine) {
		m_statusLine = statusLine;
	}

	/**
	 * Returns the wire text: the status line, headers, blank line and body.
	 */
	public String encode() {
		return getRTSPVersion() + " " + m_statusLine.getStatusCode() + " " + m_statusLine.getReasonPhrase() + "\r\n"
				+ super.encode();
	}

	/**
	 * @see com.normetro.rtsp.message.Message#getRTSPVersion()
	 */
	public String getRTSPVersion() {
		return m_statusLine.getVersion();
	}

	/**
	 * Returns the status line.
	 * 
	 * @return the status line
	 */
	public StatusLine getStatusLine() {
		return m_statusLine;
	}

	/**
	 * @see com.normetro.rtsp.message.Message#setRTSPVersion(String)
	 */
	public void setRTSPVersion(String version) {
		m_statusLine = new StatusLine(version, m_statusLine.getStatusCode(), m_statusLine.getReasonPhrase());
	}

	/**
	 * @see com.normetro.rtsp.message.Message#toString()
	 */
	public String toString() {
		return encode();
	}

}
