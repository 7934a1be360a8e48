package com.normetro.rtsp.message;

import com.normetro.http.header.impl.RequestLine;

/**
 * An RTSP request: its request line, headers and body.
 */
public class Request extends Message implements Cloneable {

	/**
	 * The request line.
	 */
	private RequestLine m_requestLine;

	/**
	 * Creates a request without headers.
	 * 
	 * @param requestLine
	 *            the method, URI and version
	 */
	public Request(RequestLine requestLine) {
		m_requestLine = requestLine;
	}

	/**
	 * Returns the wire text: the request line, headers, blank line and body.
	 */
	public String encode() {
		return getMethod() + " " + getRequestURI() + " " + getRTSPVersion() + "\r\n" + super.encode();
	}

	/**
	 * Returns the method.
	 * 
	 * @return such as <code>SETUP</code>
	 */
	public String getMethod() {
		return m_requestLine.getMethod();
	}

	/**
	 * Returns the request line.
	 * 
	 * @return the request line
	 */
	public RequestLine getRequestLine() {
		return m_requestLine;
	}

	/**
	 * Returns the request URI.
	 * 
	 * @return the URI as it is written
	 */
	public String getRequestURI() {
		return m_requestLine.getURI();
	}

	/**
	 * @see com.normetro.rtsp.message.Message#getRTSPVersion()
	 */
	public String getRTSPVersion() {
		return m_requestLine.getVersion();
	}

	/**
	 * @see com.normetro.rtsp.message.Message#setRTSPVersion(String)
	 */
	public void setRTSPVersion(String version) {
		m_requestLine = new RequestLine(getMethod(), getRequestURI(), version);
	}

	/**
	 * @see com.normetro.rtsp.message.Message#toString()
	 */
	public String toString() {
		return encode();
	}

}
