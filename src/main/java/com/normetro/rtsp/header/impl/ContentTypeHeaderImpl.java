package com.normetro.rtsp.header.impl;

import com.normetro.http.parser.HeaderParser;
import com.normetro.rtsp.header.ContentTypeHeader;

import java.text.ParseException;

/**
 * The <code>Content-Type</code> header: a media type and its parameters, read
 * as the http package reads them.
 */
public class ContentTypeHeaderImpl extends RTSPHeader implements ContentTypeHeader {

	/**
	 * The media type and its parameters.
	 */
	private final com.normetro.http.header.impl.ContentTypeHeaderImpl m_mediaType;

	/**
	 * Creates the header from its body.
	 * 
	 * @param body
	 *            <code>type/subtype</code>, with <code>;name=value</code>
	 *            parameters
	 * @throws ParseException
	 *             if the body is not a media type
	 */
	public ContentTypeHeaderImpl(String body) throws ParseException {
		super("Content-Type", null);
		m_mediaType = (com.normetro.http.header.impl.ContentTypeHeaderImpl) HeaderParser
				.parseHTTPHeader("Content-Type: " + body);
	}

	/**
	 * @see com.normetro.rtsp.header.impl.RTSPHeader#encodeBody()
	 */
	protected String encodeBody() {
		return m_mediaType.encodeBody();
	}

	/**
	 * Returns the <code>charset</code> parameter.
	 * 
	 * @return the character set, or null if none is given
	 */
	public String getCharset() {
		return m_mediaType.getParameterAsString("charset");
	}

	/**
	 * Returns the media subtype.
	 * 
	 * @return the subtype, such as <code>sdp</code>
	 */
	public String getContentSubType() {
		return m_mediaType.getContentSubType();
	}

	/**
	 * Returns the media type.
	 * 
	 * @return the type, such as <code>application</code>
	 */
	public String getContentType() {
		return m_mediaType.getContentType();
	}

	/**
	 * Returns a parameter's value.
	 * 
	 * @param name
	 *            the parameter name
	 * @return a String, a QuotedObject for a quoted value, or null
	 */
	public Object getParameterValue(String name) {
		return m_mediaType.getParameterValue(name);
	}

}
