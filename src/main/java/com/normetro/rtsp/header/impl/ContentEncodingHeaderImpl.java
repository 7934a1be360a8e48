package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.ContentEncodingHeader;

/**
 * The <code>Content-Encoding</code> header.
 */
public class ContentEncodingHeaderImpl extends RTSPHeader implements ContentEncodingHeader {

	/**
	 * Creates the header.
	 * 
	 * @param value
	 *            the header's value
	 */
	public ContentEncodingHeaderImpl(String value) {
		super("Content-Encoding", value);
	}

}
