package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.ContentLanguageHeader;

/**
 * The <code>Content-Language</code> header.
 */
public class ContentLanguageHeaderImpl extends RTSPHeader implements ContentLanguageHeader {

	/**
	 * Creates the header.
	 * 
	 * @param value
	 *            the header's value
	 */
	public ContentLanguageHeaderImpl(String value) {
		super("Content-Language", value);
	}

}
