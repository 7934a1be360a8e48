package com.normetro.mimemessage;

import com.normetro.http.header.impl.ContentTypeHeaderImpl;
import com.normetro.http.parser.HeaderParser;
import com.normetro.mimemessage.SDPMessage.MediaDescription;
import com.normetro.mimemessage.sdp.fields.SDPField;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A message body of a media type: an SDPMessage for
 * <code>application/sdp</code>, parts for <code>multipart</code>, else its
 * text.
 */
public class MIMEMessage {

	/**
	 * The media type.
	 */
	private final String m_contentType;

	/**
	 * The media subtype.
	 */
	private final String m_contentSubType;

	/**
	 * The text of the body.
	 */
	private final String m_text;

	/**
	 * The parts of a multipart body.
	 */
	private final List<MIMEMessage> m_parts = new ArrayList<MIMEMessage>();

	/**
	 * Creates a body.
	 * 
	 * @param contentType
	 *            the media type
	 * @param contentSubType
	 *            the media subtype
	 * @param text
	 *            the text of the body
	 */
	public MIMEMessage(String contentType, String contentSubType, String text) {
		m_contentType = contentType;
		m_contentSubType = contentSubType;
		m_text = text;
	}

	/**
	 * Returns the media subtype.
	 * 
	 * @return such as <code>sdp</code>
	 */
	public String getContentSubType() {
		return m_contentSubType;
	}

	/**
	 * Returns the media type.
	 * 
	 * @return such as <code>application</code>
	 */
	public String getContentType() {
		return m_contentType;
	}

	/**
	 * Returns the parts of a multipart body.
	 * 
	 * @return the parts in their order; none for another type
	 */
	public List<MIMEMessage> getParts() {
		return m_parts;
	}

	/**
	 * Reads a body of a media type.
	 * 
	 * @param text
	 *            the body
	 * @param type
	 *            the media type
	 * @param subType
	 *            the media subtype
	 * @param boundary
	 *            the boundary of a multipart body
	 * @return an SDPMessage for <code>application/sdp</code>, a message with
	 *         parts for <code>multipart</code>, else the text as it is
	 * @throws ParseException
	 *             for a multipart body without a boundary, or a part whose
	 *             Content-Type cannot be read
	 */
	public static MIMEMessage parseMessage(String text, String type, String subType, String boundary)
			throws ParseException {
		if ("application".equalsIgnoreCase(type) && "sdp".equalsIgnoreCase(subType)) {
			SDPMessage sdp = new SDPMessage();
			MediaDescription media = null;
			for (String line : text.split("\r?\n")) {
				if (line.length() < 2 || line.charAt(1) != '=') {
					continue;
				}
				SDPField field = new SDPField(line.charAt(0), line.substring(2));
				if (field.getType() == 'm') {
					media = new MediaDescription();
					sdp.addMediaDescription(media);
				}
				if (media == null) {
					sdp.addGenericField(field);
				} else {
					media.addField(field);
				}
			}
			return sdp;
		}
		MIMEMessage message = new MIMEMessage(type, subType, text);
		if ("multipart".equalsIgnoreCase(type)) {
			if (boundary == null) {
				throw new ParseException("multipart body without a boundary", 0);
			}
			String[] pieces = text.split("(^|\r\n)--" + Pattern.quote(boundary));
			// the first piece is the preamble, and the one that starts with "--" follows the last part
			for (int i = 1; i < pieces.length && !pieces[i].startsWith("--"); i++) {
				message.m_parts.add(parsePart(pieces[i]));
			}
		}
		return message;
	}

	/**
	 * Reads one part of a multipart body: its headers, a blank line and its
	 * body; a part without a Content-Type is <code>text/plain</code>.
	 */
	private static MIMEMessage parsePart(String piece) throws ParseException {
		int start = piece.indexOf("\r\n");
		int end = piece.indexOf("\r\n\r\n", start);
		String headers = end < 0 ? "" : piece.substring(start, end);
		String body = end < 0 ? "" : piece.substring(end + 4);
		for (String line : headers.split("\r\n")) {
			if (line.regionMatches(true, 0, "Content-Type:", 0, 13)) {
				ContentTypeHeaderImpl type = (ContentTypeHeaderImpl) HeaderParser.parseHTTPHeader(line);
				return parseMessage(body, type.getContentType(), type.getContentSubType(),
						type.getParameterAsString("boundary"));
			}
		}
		return parseMessage(body, "text", "plain", null);
	}

	/**
	 * Returns the text of the body.
	 */
	public String toString() {
		return m_text;
	}

}
