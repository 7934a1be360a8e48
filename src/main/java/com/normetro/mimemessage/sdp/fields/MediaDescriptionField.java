package com.normetro.mimemessage.sdp.fields;

import java.util.ArrayList;
import java.util.List;

/**
 * A media description's first line: <code>m=media port RTP/AVP formats</code>.
 */
public class MediaDescriptionField extends SDPField {

	/**
	 * The media, such as <code>video</code>.
	 */
	private String m_media;

	/**
	 * The port.
	 */
	private int m_port;

	/**
	 * The formats (RTP payload types).
	 */
	private final List<String> m_formats = new ArrayList<String>();

	/**
	 * Creates the field.
	 */
	public MediaDescriptionField() {
		super('m', null);
	}

	/**
	 * Adds a format.
	 * 
	 * @param format
	 *            an RTP payload type, such as <code>96</code>
	 */
	public void addFormat(String format) {
		m_formats.add(format);
	}

	/**
	 * @see com.normetro.mimemessage.sdp.fields.SDPField#getValue()
	 */
	public String getValue() {
		StringBuilder value = new StringBuilder().append(m_media).append(' ').append(m_port).append(" RTP/AVP");
		for (String format : m_formats) {
			value.append(' ').append(format);
		}
		return value.toString();
	}

	/**
	 * Sets the media.
	 * 
	 * @param media
	 *            <code>video</code> or <code>audio</code>
	 */
	public void setMedia(String media) {
		m_media = media;
	}

	/**
	 * Sets the port.
	 * 
	 * @param port
	 *            the port; 0 where the transport is set up later
	 */
	public void setPort(int port) {
		m_port = port;
	}

}
