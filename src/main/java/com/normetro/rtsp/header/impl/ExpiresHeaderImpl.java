package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.ExpiresHeader;

/**
 * The <code>Expires</code> header.
 */
public class ExpiresHeaderImpl extends RTSPHeader implements ExpiresHeader {

	/**
	 * Creates the header.
	 * 
	 * @param value
	 *            the header's value
	 */
	public ExpiresHeaderImpl(String value) {
		super("Expires", value);
	}

}
