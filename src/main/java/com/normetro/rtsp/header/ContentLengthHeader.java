package com.normetro.rtsp.header;

/**
 * The <code>Content-Length</code> header.
 */
public interface ContentLengthHeader extends Header {

	/**
	 * Returns the length of the message body.
	 * 
	 * @return the length in bytes
	 */
	int getContentLength();

	/**
	 * Sets the length of the message body.
	 * 
	 * @param contentLength
	 *            the length in bytes
	 * @throws IllegalArgumentException
	 *             if the length is negative
	 */
	void setContentLength(int contentLength) throws IllegalArgumentException;

}
