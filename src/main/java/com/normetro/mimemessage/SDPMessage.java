package com.normetro.mimemessage;

import com.normetro.mimemessage.sdp.fields.SDPField;

import java.util.ArrayList;
import java.util.List;

/**
 * A session description (<code>application/sdp</code>): the session's fields,
 * then each media description with its fields.
 */
public class SDPMessage extends MIMEMessage {

	/**
	 * The session's fields.
	 */
	private final List<SDPField> m_genericFields = new ArrayList<SDPField>();

	/**
	 * The media descriptions.
	 */
	private final List<MediaDescription> m_mediaDescriptions = new ArrayList<MediaDescription>();

	/**
	 * Creates an empty description.
	 */
	public SDPMessage() {
		super("application", "sdp", null);
	}

	/**
	 * Adds a field of the session.
	 * 
	 * @param field
	 *            the field
	 */
	public void addGenericField(SDPField field) {
		m_genericFields.add(field);
	}

	/**
	 * Adds a media description.
	 * 
	 * @param media
	 *            the media description
	 */
	public void addMediaDescription(MediaDescription media) {
		m_mediaDescriptions.add(media);
	}

	/**
	 * Returns the session's fields.
	 * 
	 * @return the fields in their order
	 */
	public List<SDPField> getGenericFields() {
		return m_genericFields;
	}

	/**
	 * Returns the media descriptions.
	 * 
	 * @return the media descriptions in their order
	 */
	public List<MediaDescription> getMediaDescriptions() {
		return m_mediaDescriptions;
	}

	/**
	 * Returns the SDP text, each line ended by CRLF.
	 */
	public String toString() {
		StringBuilder text = lines(new StringBuilder(), m_genericFields);
		for (MediaDescription media : m_mediaDescriptions) {
			lines(text, media.m_fields);
		}
		return text.toString();
	}

	/**
	 * Appends the fields' lines, each ended by CRLF.
	 */
	private static StringBuilder lines(StringBuilder text, List<SDPField> fields) {
		for (SDPField field : fields) {
			text.append(field).append("\r\n");
		}
		return text;
	}

	/**
	 * One media description: its <code>m=</code> line and the fields that
	 * follow it.
	 */
	public static class MediaDescription {

		/**
		 * The fields.
		 */
		private final List<SDPField> m_fields = new ArrayList<SDPField>();

		/**
		 * Adds a field.
		 * 
		 * @param field
		 *            the field
		 */
		public void addField(SDPField field) {
			m_fields.add(field);
		}

		/**
		 * Returns the fields.
		 * 
		 * @return the fields in their order
		 */
		public List<SDPField> getFields() {
			return m_fields;
		}

	}

}
