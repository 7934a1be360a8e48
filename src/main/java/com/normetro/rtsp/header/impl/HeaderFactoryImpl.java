package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.ContentTypeHeader;
import com.normetro.rtsp.header.Header;
import com.normetro.rtsp.header.TransportHeader;

import java.text.ParseException;
import java.util.List;

/**
 * Makes the RTSP headers, typed by their names.
 */
public class HeaderFactoryImpl {

	/**
	 * Creates a <code>Content-Type</code> header.
	 * 
	 * @param type
	 *            the media type
	 * @param subType
	 *            the media subtype
	 * @return the header
	 * @throws ParseException
	 *             if the two do not make a media type
	 */
	public ContentTypeHeader createContentTypeHeader(String type, String subType) throws ParseException {
		return new ContentTypeHeaderImpl(type + "/" + subType);
	}

	/**
	 * Creates a header from its name and value: CSeq, Content-Length,
	 * Content-Type, Content-Encoding, Content-Language, Expires and Transport
	 * (a list of the comma-separated specifications) are typed, any other name
	 * is an extension header.
	 * 
	 * @param name
	 *            the header name
	 * @param value
	 *            the header value
	 * @return the header
	 * @throws ParseException
	 *             if the value does not suit the header
	 */
	public Header createHeader(String name, String value) throws ParseException {
		if (name.equalsIgnoreCase("CSeq")) {
			return new CSeqHeaderImpl(value);
		} else if (name.equalsIgnoreCase("Content-Length")) {
			ContentLengthHeaderImpl header = new ContentLengthHeaderImpl();
			try {
				header.setContentLength(Integer.parseInt(value));
			} catch (IllegalArgumentException e) {
				throw new ParseException("not a content length: " + value, 0);
			}
			return header;
		} else if (name.equalsIgnoreCase("Content-Type")) {
			return new ContentTypeHeaderImpl(value);
		} else if (name.equalsIgnoreCase("Content-Encoding")) {
			return new ContentEncodingHeaderImpl(value);
		} else if (name.equalsIgnoreCase("Content-Language")) {
			return new ContentLanguageHeaderImpl(value);
		} else if (name.equalsIgnoreCase("Expires")) {
			return new ExpiresHeaderImpl(value);
		} else if (name.equalsIgnoreCase("Transport")) {
			TransportHeaderList list = new TransportHeaderList();
			for (String specification : value.split(",")) {
				list.add(new TransportHeaderImpl(specification));
			}
			return list;
		}
		ExtensionHeaderImpl header = new ExtensionHeaderImpl(name);
		header.setValue(value);
		return header;
	}

	/**
	 * Creates a <code>Public</code> header naming one method.
	 * 
	 * @param method
	 *            the method
	 * @return the header
	 * @throws ParseException
	 *             if the method does not stay on one line
	 */
	public Header createPublicHeader(String method) throws ParseException {
		return createHeader("Public", method);
	}

	/**
	 * Creates a <code>Server</code> header.
	 * 
	 * @param products
	 *            the product tokens
	 * @return the header
	 * @throws ParseException
	 *             if a token does not stay on one line
	 */
	public Header createServerHeader(List<String> products) throws ParseException {
		return createHeader("Server", String.join(" ", products));
	}

	/**
	 * Creates a <code>Session</code> header.
	 * 
	 * @param sessionId
	 *            the session id
	 * @param timeout
	 *            the timeout in seconds
	 * @return the header: <code>id;timeout=N</code>
	 * @throws ParseException
	 *             if the id does not stay on one line
	 */
	public Header createSessionHeader(String sessionId, int timeout) throws ParseException {
		return createHeader("Session", sessionId + ";timeout=" + timeout);
	}

	/**
	 * Creates a transport specification. A port of -1 is not given.
	 * 
	 * @return such as
	 *         <code>RTP/AVP/UDP;unicast;client_port=5000-5001;server_port=6000-6001</code>
	 */
	public TransportHeader createTransportHeader(String protocol, String profile, String lowerTransport,
			String castType, int clientPortLow, int clientPortHigh, int serverPortLow, int serverPortHigh) {
		TransportHeaderImpl header = new TransportHeaderImpl(protocol + "/" + profile + "/" + lowerTransport);
		header.setParameter(castType, null);
		if (clientPortLow != -1) {
			header.setParameter("client_port", portRange(clientPortLow, clientPortHigh));
		}
		if (serverPortLow != -1) {
			header.setParameter("server_port", portRange(serverPortLow, serverPortHigh));
		}
		return header;
	}

	/**
	 * Writes a port range.
	 * 
	 * @return <code>low-high</code>, or <code>low</code> if high is -1
	 */
	private static String portRange(int low, int high) {
		return high == -1 ? Integer.toString(low) : low + "-" + high;
	}

}
