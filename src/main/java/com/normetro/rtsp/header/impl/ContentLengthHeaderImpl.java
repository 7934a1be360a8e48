package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.ContentLengthHeader;

/**
 * The <code>Content-Length</code> header; 0 until it is set.
 */
public class ContentLengthHeaderImpl extends RTSPHeader implements ContentLengthHeader {

	/**
	 * The length of the message body.
	 */
	private int m_contentLength;

	/**
	 * Creates the header with a length of 0.
	 */
	public ContentLengthHeaderImpl() {
		super("Content-Length", null);
	}

	/**
	 * @see com.normetro.rtsp.header.impl.RTSPHeader#encodeBody()
	 */
	protected String encodeBody() {
		return Integer.toString(m_contentLength);
	}

	/**
	 * @see com.normetro.rtsp.header.ContentLengthHeader#getContentLength()
	 */
	public int getContentLength() {
		return m_contentLength;
	}

	/**
	 * @see com.normetro.rtsp.header.ContentLengthHeader#setContentLength(int)
	 */
	public void setContentLength(int contentLength) throws IllegalArgumentException {
		if (contentLength < 0) {
			throw new IllegalArgumentException("content length is negative: " + contentLength);
		}
		m_contentLength = contentLength;
	}

}
