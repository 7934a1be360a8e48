package com.normetro.rtsp.message;

import com.normetro.mimemessage.MIMEMessage;
import com.normetro.rtsp.header.CSeqHeader;
import com.normetro.rtsp.header.ContentEncodingHeader;
import com.normetro.rtsp.header.ContentLanguageHeader;
import com.normetro.rtsp.header.ContentLengthHeader;
import com.normetro.rtsp.header.ContentTypeHeader;
import com.normetro.rtsp.header.ExpiresHeader;
import com.normetro.rtsp.header.ExtensionHeader;
import com.normetro.rtsp.header.Header;
import com.normetro.rtsp.header.impl.ContentLengthHeaderImpl;
import com.normetro.rtsp.header.impl.ContentTypeHeaderImpl;
import com.normetro.rtsp.header.impl.HeaderFactoryImpl;
import com.normetro.rtsp.header.impl.RTSPHeader;
import com.normetro.rtsp.header.impl.RTSPHeaderList;
import com.normetro.rtsp.util.QuotedObject;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

/**
 * The abstract class Message represents an RTSP message.
 * <p>
 * The message consists of the initial part of the message, appropriate
 * headers and, as necessary, a message body. The parts that depend on the
 * message being a request or a response are left to subclasses; this class
 * represents the portions common to both.
 * <p>
 * Note: this class is not synchronized.
 */
public abstract class Message {

	/* @formatter:off */

	/**
	 * Header names and messages.
	 */
	private static final String[] STRINGS = {
		decode("\u00037o\u000E .,,6 .?u\u0012e#9o\u0014*4xc\u001Fe3=u@e"),
		decode("\"7t\u0014!!*x"),
		decode("\u00037o\u000E .,,.<0="),
		decode("\u00037o\u000E .,,?+#7e\u0013+'"),
		decode("#7o\u000E .,!\u0019$.6n\u000Ee\"=!\t 4b!"),
		decode("#7o\u000E .,!\u00136`6t\u0016)"),
		decode("#7o\u000E .,!\u0012$3xo\u0015e,=o\u001D1("),
		decode("\u0005 q\u00137%+"),
		decode("\u00037o\u000E .,,6$.?t\u001B\"%"),
		decode("\u0003\u000Bd\u000B"),
		decode("#7o\u000E .,!\u00136`6d\u00131(=sZ$`\u000Bu\u0008,.?!\u0014*2xc\u00031%+"),
		decode("-=r\t$'=!\u0019$.6n\u000Ee\"=!\u0019)/6d\u001E"),
		decode("(=`\u001E 2xh\te.-m\u0016"),
		decode("#7o\u000E .,!\u0019$.6n\u000Ee\"=!\u001F+#7e\u001F!zx"),
		decode("#7o\u000E .,!\u00136`6d\u00131(=sZ$`\u000Bu\u0008,.?!\u0014*2xc\u00031%+"),
		decode("(=`\u001E 2xh\te.-m\u0016"),
		decode("#7o\u000E .,!\u0019$.6n\u000Ee\"=!\u001E #7e\u001F!zx"),
		decode("MR"),
		decode("(=`\u001E 2xo\u001B(%xn\u0008e69m\u000F `1rZ+54m"),
		decode("(=`\u001E 2xb\u001B+.7uZ'%xl\u001B!%b!")
		};

	/* @formatter:on */

	// default character set encoding
	private static final String DEFAULT_ENCODING = decode("\u0015\u000CGW}");

	/**
	 * An <code>List</code> containing the RTSP headers.
	 * 
	 * @see RTSPHeaderList
	 */
	protected List<RTSPHeader> m_headerList = new LinkedList<RTSPHeader>();

	/**
	 * The message content.
	 */
	private Object m_messageContent = null;

	/**
	 * The <code>Content-Length</code> header.
	 */
	private ContentLengthHeader m_contentLengthHeader = new ContentLengthHeaderImpl();

	/**
	 * Reverses the XOR masking of a stored string constant.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 64;
				break;
			case 1:
				key = 88;
				break;
			case 2:
				key = 1;
				break;
			case 3:
				key = 122;
				break;
			default:
				key = 69;
				break;
			}
			chars[i] = (char) (key ^ chars[i]);
		}
		return new String(chars).intern();
	}

	/**
	 * Returns if a given RTSPHeader is in the RTSPHeader list.
	 * 
	 * @param header
	 *            The <code>RTSPHeader</code>
	 */
	private boolean contains(Header header) {
		Iterator<RTSPHeader> iter = m_headerList.iterator();
		while (iter.hasNext()) {
			if (true == iter.next().equals(header)) {
				return true;
			}
		}
		return false;
	}

	private Header findHeader(String headerName) {

		Header retval = null;

		Iterator<RTSPHeader> iter = m_headerList.iterator();
		while (iter.hasNext()) {
			Header next = iter.next();
			if (next.getName().equalsIgnoreCase(headerName)) {
				retval = next;
				break;
			}
		}

		return retval;
	}

	/**
	 * Adds the given <code>Header</code> to this <code>Message</code>.
	 * 
	 * @param header
	 *            The <code>Header</code> to add.
	 */
	public void addHeader(Header header) {

		if (header != null) {
			attachHeader((RTSPHeader) header, false, false);
		}

	}

	/**
	 * Adds the given <code>Header</code> to this <code>Message</code>.
	 * 
	 * @param name
	 *            The header name.
	 * @param value
	 *            The header value.
	 */
	public void addHeader(final String name, final String value) {

		if (name == null || value == null) {
			throw new NullPointerException(STRINGS[18]);
		}

		try {
			attachHeader((RTSPHeader) new HeaderFactoryImpl().createHeader(name, value), false, false);
		} catch (final ParseException pe) {
			throw (new Error(STRINGS[19] + pe.getCause()));
		}

	}

	/**
	 * Set the message headers.
	 * 
	 * @param headerList
	 *            An RTSPHeaderList of Headers to be added.
	 */
	public void addHeaderList(List<Header> headerList) {

		Iterator<Header> iter = headerList.iterator();
		while (iter.hasNext()) {
			Header src = iter.next();

			if (src instanceof ContentLengthHeader) {
				m_contentLengthHeader = (ContentLengthHeader) src;

			} else {
				attachHeader((RTSPHeader) src, false, false);
			}
		}

	}

	/**
	 * Attach an RTSPHeader to the list of known headers.
	 * 
	 * @param header
	 *            The RTSPHeader to be attached.
	 * @param replaceAll
	 *            A boolean indicating whether existing headers of this type
	 *            should be removed.
	 * @param prependHeader
	 *            A boolean indicating whether the header should be added to the
	 *            front of the list.
	 * @throws NullPointerException
	 *             thrown if a null RTSPHeader is passed as an argument
	 */
	public void attachHeader(RTSPHeader header, boolean replaceAll, boolean prependHeader) {

		if (header == null) {
			throw new NullPointerException(STRINGS[12]);
		}

		if (replaceAll == true) {
			removeHeader(header.getName());
		}

		if (header instanceof RTSPHeaderList) {
			RTSPHeaderList list = (RTSPHeaderList) this.getHeader(header.getName());
			if (list != null) {
				list.concatenate((RTSPHeaderList) header, prependHeader);
			} else {
				m_headerList.add(header);
			}
		} else if (ListMap.hasList(header) && !(RTSPHeaderList.class.isAssignableFrom(header.getClass()))) {

			RTSPHeaderList list = null;
			list = (RTSPHeaderList) getHeader(header.getName());
			if (list != null) {
				list.add(header);
			} else {
				list = ListMap.getList(header);
				list.add(header);
				m_headerList.add(list);

			}
		} else {
			m_headerList.add(header);

			if (header instanceof ContentLengthHeader) {
				m_contentLengthHeader = (ContentLengthHeader) header;
			}
		}

	}

	/**
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		Message message = null;
		try {
			message = (Message) super.clone();
			message.m_contentLengthHeader = (ContentLengthHeader) ((ContentLengthHeaderImpl) m_contentLengthHeader).clone();
			if (m_headerList != null) {
				message.m_headerList = new LinkedList<RTSPHeader>();
				Iterator<RTSPHeader> iter = m_headerList.iterator();
				while (iter.hasNext()) {
					RTSPHeader head = (RTSPHeader) iter.next().clone();
					message.attachHeader(head, false, false);
				}
			}

			if (m_messageContent instanceof byte[]) {
				message.m_messageContent = ((byte[]) m_messageContent).clone();
			} else if (m_messageContent == null || m_messageContent instanceof String) {
				// no content, or an immutable string that can be shared
			} else {
				throw new Error(STRINGS[10]);
			}

		} catch (CloneNotSupportedException e) {
			throw new Error(STRINGS[11]);
		}
		return message;

	}

	/**
	 * Encode RTSP message.
	 */
	public String encode() {

		StringBuilder request = new StringBuilder();
		ListIterator<RTSPHeader> iter = m_headerList.listIterator();

		// add the headers
		while (iter.hasNext()) {
			RTSPHeader header = iter.next();

			// add everything but content-length since it is handled below
			if (!(header instanceof ContentLengthHeader)) {
				request.append(header.encode());
			}
		}

		// add the content-length
		request.append(m_contentLengthHeader.toString()).append(STRINGS[17]);

		if (m_messageContent != null) {
			if (m_messageContent instanceof byte[]) {
				try {
					request.append(new String((byte[]) m_messageContent, DEFAULT_ENCODING));
				} catch (UnsupportedEncodingException uee) {
					throw new Error(STRINGS[16] + uee.getCause());
				}
			} else if (m_messageContent instanceof String) {
				request.append((String) m_messageContent);
			} else {
				throw new Error(STRINGS[10]);
			}
		}

		return request.toString();
	}

	/**
	 * overrides java.lang.Object.equals(Object)
	 */
	public boolean equals(Object obj) {

		boolean response = false;

		if (obj.getClass().equals(this.getClass())) {

			Message source = (Message) obj;

			if (this.m_headerList.size() == source.m_headerList.size()) {

				response = true;

				ListIterator<RTSPHeader> iter = source.m_headerList.listIterator();
				while (iter.hasNext()) {
					Header next = iter.next();
					if (!this.contains(next)) {
						response = false;
						break;
					}
				}

				if (response == true) {
					// now test the content
					if (!Objects.equals(Objects.toString(source.m_messageContent, null), Objects.toString(m_messageContent, null))) {
						response = false;
					}
				}
			}
		}

		return response;
	}

	/**
	 * Retrieve the previously attached <code>CSeq</code> header.
	 * 
	 * @return The <code>CSeq</code> header or null if there is no
	 *         <code>CSeq</code> header.
	 */
	public CSeqHeader getCSeq() {
		return ((CSeqHeader) findHeader(STRINGS[9]));
	}

	/**
	 * Returns the body of the message.
	 * 
	 * @return The body of the message, or null if there is no content.
	 */
	public Object getContent() {
		return m_messageContent;
	}

	/**
	 * Retrieve the previously attached <code>ContentEncoding</code> header.
	 * 
	 * @return The <code>ContentEncoding</code> header or null if there is no
	 *         <code>ContentEncoding</code> header.
	 */
	public ContentEncodingHeader getContentEncoding() {
		return ((ContentEncodingHeader) findHeader(STRINGS[3]));
	}

	/**
	 * Retrieve the previously attached <code>ContentLanguage</code> header.
	 * 
	 * @return The <code>ContentLanguage</code> header or null if there is no
	 *         ContentLanguage header.
	 */
	public ContentLanguageHeader getContentLanguage() {
		return ((ContentLanguageHeader) findHeader(STRINGS[8]));
	}

	/**
	 * Retrieves the previously attached <code>ContentLength</code> header.
	 * 
	 * @return The <code>ContentLength</code> header or null if there is no
	 *         ContentLength header.
	 */
	public ContentLengthHeader getContentLength() {
		return m_contentLengthHeader;
	}

	/**
	 * Retrieve the previously attached Expires header.
	 * 
	 * @return The Expires header or null if there is no Expires header.
	 */
	public ExpiresHeader getExpires() {
		return ((ExpiresHeader) findHeader(STRINGS[7]));
	}

	/**
	 * Retrieve the first header with the given name.
	 * 
	 * @return The header, or null if no match is found.
	 */
	public Header getHeader(String headerName) {
		return findHeader(headerName);
	}

	/**
	 * Returns an ListIterator of the names of headers (Strings) in this
	 * Message.
	 * 
	 * @return a ListIterator of header names (String)
	 */
	public ListIterator<String> getHeaderNames() {
		LinkedList<String> response = new LinkedList<String>();

		Iterator<RTSPHeader> iter = m_headerList.iterator();
		while (iter.hasNext()) {
			Header header = iter.next();
			response.add(header.getName());
		}

		return response.listIterator();
	}

	/**
	 * Retrieve an ListIterator of the headers known to this RTSP Message.
	 * 
	 * @return An ListIterator of the headers known to this RTSP Message.
	 */
	public ListIterator<RTSPHeader> getHeaders() {
		return m_headerList.listIterator();
	}

	/**
	 * Retreive all headers with the given name.
	 * 
	 * @return The ListIterator list containing headers of this type and the
	 *         default implementation returns a list containing no headers if no
	 *         match is found.
	 */
	public ListIterator<Header> getHeaders(String headerName) {
		LinkedList<Header> response = new LinkedList<Header>();

		Iterator<RTSPHeader> iter = m_headerList.iterator();
		while (iter.hasNext()) {
			Header header = iter.next();
			if (header.getName().equalsIgnoreCase(headerName)) {
				response.add(header);
			}
		}

		return response.listIterator();
	}

	/**
	 * Returns a MIME message object based on the contents of this message.
	 * 
	 * @return the MIMEMessage object
	 *         <p>
	 *         A null return indicates there was no content set or
	 *         there was no ContentType header set.
	 *         <p>
	 * @throws ParseException
	 *             Thrown if there is an error parsing the contents
	 */
	public MIMEMessage getMIMEContent() throws ParseException {
		MIMEMessage response = null;

		// if no content then null
		if (m_messageContent != null) {

			// need to know how to parse the text, so get the content-type
			ContentTypeHeaderImpl typeHeader = (ContentTypeHeaderImpl) getHeader(STRINGS[2]);
			if (typeHeader != null) {

				// initialize
				String contentType = null;
				String contentSubType = null;
				String boundary = null;

				String text = null;
				if (m_messageContent instanceof String) {
					text = (String) m_messageContent;
				} else if (m_messageContent instanceof byte[]) {
					text = new String((byte[]) m_messageContent);
				} else {
					return null;
				}

				Object parameterValue = typeHeader.getParameterValue(STRINGS[1]);
				// the boundary may be held as a quoted value
				if (parameterValue instanceof QuotedObject) {
					boundary = ((QuotedObject) parameterValue).getAsString();
				} else {
					boundary = (String) parameterValue;
				}
				contentType = typeHeader.getContentType();
				contentSubType = typeHeader.getContentSubType();
				response = MIMEMessage.parseMessage(text, contentType, contentSubType, boundary);
			}

		}

		return response;
	}

	/**
	 * Gets the RTSP version.
	 * <p>
	 * 
	 * @return The RTSP version.
	 */
	public abstract String getRTSPVersion();

	/**
	 * Returns the body of the message as a byte array. If the body is text, the
	 * value will be converted according to the charset specified in the header,
	 * or the default encoding if none is specified, and then returned as an
	 * array of bytes.
	 * 
	 * @return The body of the message, or null if there is no content.
	 * 
	 * @throws Error
	 *             if the content does not encode properly.
	 */
	public byte[] getRawContent() {
		byte content[] = null;

		if (this.m_messageContent != null) {
			try {
				if (this.m_messageContent instanceof String) {

					// is there encoding info?
					ContentTypeHeaderImpl contentTypeHeader = (ContentTypeHeaderImpl) findHeader(STRINGS[2].toLowerCase());

					if (contentTypeHeader != null) {
						String charset = contentTypeHeader.getCharset();

						if (charset != null) {
							content = ((String) m_messageContent).getBytes(charset);
						} else {
							content = ((String) m_messageContent).getBytes(DEFAULT_ENCODING);
						}
					}
					// use the default character set if no type is specified
					else {
						content = ((String) m_messageContent).getBytes(DEFAULT_ENCODING);
					}

				} else if (m_messageContent instanceof byte[]) {
					content = (byte[]) m_messageContent;
				} else {
					throw new Error(STRINGS[14]);
				}
			} catch (java.io.UnsupportedEncodingException uee) {
				throw new Error(STRINGS[13] + uee.getCause());
			}
		}
		return content;
	}

	/**
	 * Retreive all unrecognized headers.
	 * 
	 * @return The ListIterator list containing unrecognized headers.
	 */
	public ListIterator<Header> getUnrecognizedHeaders() {
		LinkedList<Header> response = new LinkedList<Header>();

		ListIterator<RTSPHeader> iter = m_headerList.listIterator();
		while (iter.hasNext()) {
			Header header = iter.next();
			if (header instanceof ExtensionHeader) {
				response.add(header);
			}
		}

		return response.listIterator();
	}

	/**
	 * Removes the content (and corresponding content-length header) of this
	 * message.
	 */
	public void removeContent() {
		this.m_messageContent = null;
		try {
			this.m_contentLengthHeader.setContentLength(0);
		} catch (IllegalArgumentException ex) {
			// won't happen
		}
	}

	/**
	 * Removes the first header with the given name.
	 * 
	 * @param headerName
	 *            The name of the header to remove.
	 */

	public void removeHeader(String headerName) {
		ListIterator<RTSPHeader> li = m_headerList.listIterator();

		while (li.hasNext()) {
			RTSPHeader header = li.next();
			if (header.getName().equalsIgnoreCase(headerName)) {
				if (header instanceof RTSPHeaderList) {
					((RTSPHeaderList) header).clear();
				} else if (header instanceof ContentLengthHeader) {
					m_contentLengthHeader = new ContentLengthHeaderImpl();
				}
				li.remove();
				break;
			}
		}
	}

	/**
	 * Removes one header with the given name. For a header list, the first or
	 * the last entry is removed, and the list itself once it is empty.
	 * 
	 * @param headerName
	 *            The name of the header to remove.
	 * @param removeFirst
	 *            Whether the first or the last entry of a header list is
	 *            removed.
	 */

	public void removeHeader(String headerName, boolean removeFirst) {

		Header tempHeader = findHeader(headerName);

		if (tempHeader instanceof RTSPHeaderList) {
			final RTSPHeaderList headerList = (RTSPHeaderList) tempHeader;
			if (removeFirst) {
				headerList.removeFirst();
			} else {
				headerList.removeLast();
			}
			if (headerList.isEmpty()) {
				// remove the List itself
				final ListIterator<RTSPHeader> iterator = m_headerList.listIterator();

				while (iterator.hasNext()) {
					final Header next = iterator.next();
					if (next.getName().equalsIgnoreCase(headerName)) {
						iterator.remove();
						break;
					}
				}
			}
			return;
		}

		if (tempHeader instanceof ContentLengthHeader) {
			m_contentLengthHeader = new ContentLengthHeaderImpl();
		}
		ListIterator<RTSPHeader> li = m_headerList.listIterator();

		while (li.hasNext()) {
			Header header = li.next();
			if (header.getName().equalsIgnoreCase(headerName)) {
				li.remove();
				break;
			}
		}
	}

	/**
	 * Sets the content and the given content-type header. This method sets the
	 * content-length header.
	 * 
	 * @param content
	 *            The new content.
	 * @param contentTypeHeader
	 *            The content-type header of the content.
	 * 
	 * @throws ParseException
	 *             If the header or the content length cannot be set.
	 * @throws NullPointerException
	 *             if the content is null
	 */
	public void setContent(Object content, ContentTypeHeader contentTypeHeader) throws ParseException {
		int contentLength = 0;

		if (content == null) {
			throw new NullPointerException(STRINGS[5]);
		}

		try {
			setHeader(contentTypeHeader);

			if (content instanceof String) {
				m_messageContent = content;
				contentLength = getRawContent().length;
			} else if (content instanceof byte[]) {
				m_messageContent = content;
				contentLength = ((byte[]) content).length;
			} else {
				// any other object is stored in its string form
				String text = content.toString();
				m_messageContent = text;
				contentLength = getRawContent().length;
			}

			if (contentLength == -1) {
				throw new IllegalArgumentException(STRINGS[6]);
			}

			m_contentLengthHeader.setContentLength(contentLength);
		} catch (IllegalArgumentException cce) {
			throw new ParseException(STRINGS[4] + cce.getCause(), 0);
		}
	}

	/**
	 * 
	 * Sets the <code>Content-Encoding</code> header. This is used only in
	 * requests. The behaviour of this method is controlled by the
	 * implementation.
	 * 
	 * @param contentEncoding
	 *            The <code>Content-Encoding</code> header.
	 * 
	 */
	public void setContentEncoding(ContentEncodingHeader contentEncoding) {
		setHeader(contentEncoding);
	}

	/**
	 * Sets the <code>Content-Language</code> header. This is used only in
	 * requests. The behaviour of this method is controlled by the
	 * implementation.
	 * 
	 * @param contentLanguage
	 *            The <code>Content-Language</code> header.
	 */
	public void setContentLanguage(ContentLanguageHeader contentLanguage) {
		setHeader(contentLanguage);
	}

	/**
	 * Sets the <code>Content-Length</code> header.
	 * 
	 * @param contentLengthHeader
	 *            The <code>Content-Length</code> header.
	 */
	public void setContentLength(ContentLengthHeader contentLengthHeader) {

		try {
			m_contentLengthHeader.setContentLength(contentLengthHeader.getContentLength());
		} catch (IllegalArgumentException ex) {
			throw new Error(STRINGS[0] + ex.getCause());
		}

	}

	/**
	 * Sets the <code>Expires</code> header. This is used only in requests. The
	 * behaviour of this method is controlled by the implementation.
	 * 
	 * @param expires
	 *            The <code>Expires</code> header.
	 */
	public void setExpires(ExpiresHeader expires) {
		setHeader(expires);
	}

	/**
	 * This method adds the header to the Message. The default 'replace' policy
	 * is literal. If the method adds a header with the same name as a header
	 * that is already in the Message then the method replaces that header.
	 * 
	 * @param header
	 *            The <code>Header</code> to add.
	 */
	public void setHeader(Header header) {

		if (header == null) {
			throw new IllegalArgumentException(STRINGS[15]);
		}

		if (!(header instanceof RTSPHeaderList && ((RTSPHeaderList) header).isEmpty())) {
			attachHeader((RTSPHeader) header, true, false);
		}
	}

	/**
	 * Sets the content. This method sets the content-length header.
	 * 
	 * @param body
	 *            The new content. A null argument indicates the removal of any
	 *            existing content.
	 */
	public void setMessageContent(String body) {
		int contentLength = 0;

		m_messageContent = body;
		if (body != null) {
			// length in the charset of the content type, or the default one
			contentLength = getRawContent().length;
		}

		try {
			m_contentLengthHeader.setContentLength(contentLength);
		} catch (IllegalArgumentException ex) {
			// won't happen
		}
	}

	/**
	 * Sets the content. This method sets the content-length header.
	 * 
	 * @param content
	 *            The new content.
	 */
	public void setMessageContent(byte[] content) {

		try {
			m_contentLengthHeader.setContentLength(content.length);
		} catch (IllegalArgumentException ex) {
			// can't happen
		}

		m_messageContent = content;

	}

	/**
	 * Set the message RTSP version.
	 * 
	 * @param version
	 *            The RTSP version of the Message.
	 */
	public abstract void setRTSPVersion(String version) throws ParseException;

	/**
	 * Returns a String representation of this RTSP message.
	 * 
	 * @see java.lang.Object#toString
	 */
	public abstract String toString();

}
