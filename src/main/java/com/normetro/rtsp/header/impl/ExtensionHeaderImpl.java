package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.ExtensionHeader;

import java.text.ParseException;

/**
 * A header whose name this package does not know, with a plain value.
 */
public class ExtensionHeaderImpl extends RTSPHeader implements ExtensionHeader {

	/**
	 * Creates the header without a value.
	 * 
	 * @param name
	 *            the header name
	 */
	public ExtensionHeaderImpl(String name) {
		super(name, null);
	}

	/**
	 * Sets the value.
	 * 
	 * @param value
	 *            the header's value
	 * @throws ParseException
	 *             if the value would not stay on one header line
	 */
	public void setValue(String value) throws ParseException {
		if (value.indexOf('\r') >= 0 || value.indexOf('\n') >= 0) {
			throw new ParseException("header value spans lines: " + value, 0);
		}
		m_value = value;
	}

}
