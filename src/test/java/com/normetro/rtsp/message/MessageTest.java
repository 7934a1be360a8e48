/*
 * Exercises the RTSP message classes by building requests and responses, adding, setting and
 * removing headers, attaching bodies and comparing clones. Each test starts from a fresh SETUP
 * request made by the shared helper. Typed headers come from the single factory field. The
 * assertions pin the exact encoded text, how repeated headers are grouped, and a Content-Length
 * that follows the body. The last tests read bodies back as SDP or as multipart MIME parts.
 */
package com.normetro.rtsp.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.normetro.http.header.impl.RequestLine;
import com.normetro.mimemessage.MIMEMessage;
import com.normetro.mimemessage.SDPMessage;
import com.normetro.mimemessage.sdp.fields.AttributeField;
import com.normetro.mimemessage.sdp.fields.MediaDescriptionField;
import com.normetro.mimemessage.sdp.fields.VersionField;
import com.normetro.rtsp.header.ContentTypeHeader;
import com.normetro.rtsp.header.Header;
import com.normetro.rtsp.header.TransportHeader;
import com.normetro.rtsp.header.impl.HeaderFactoryImpl;
import com.normetro.rtsp.header.impl.TransportHeaderList;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.ListIterator;

public class MessageTest
{
	/**
	 * JUnit 4 makes a new test-class instance for each test method, so nothing held by this
	 * factory carries over between tests.
	 */
	private final HeaderFactoryImpl	m_headers	= new HeaderFactoryImpl();

	/**
	 * Gives every test the same request line and no headers, so expected encodings only have to
	 * account for what the test adds.
	 */
	private Request request()
	{
		return new Request(new RequestLine("SETUP", "rtsp://host/live/trackID=1", "RTSP/1.0"));
	}

	/**
	 * Counts what remains by walking the iterator to its end, which uses it up; pass a fresh
	 * iterator to get the full size.
	 */
	private static int count(ListIterator<?> iterator)
	{
		int count = 0;
		for (; iterator.hasNext(); iterator.next())
		{
			count++;
		}
		return count;
	}

	@Test
	public void buildsReadsAndEncodesARequest() throws Exception
	{
		Request request = request();
		request.addHeader("CSeq", "4");
		request.addHeader("Expires", "never");
		request.addHeader(m_headers.createHeader("Content-Encoding", "gzip"));
		request.addHeader("Content-Language", "en");
		request.addHeader("X-Note", "first");
		// The expected encoding shows only client_port=5000-5001 for this header, so the two
		// trailing -1 arguments add nothing to the text.
		request.addHeader(m_headers.createTransportHeader("RTP", "AVP", "UDP", "unicast", 5000, 5001, -1, -1));
		// This value is expected to join the previous Transport header on one comma-separated line
		// rather than start a second Transport line.
		request.addHeader("Transport", "RTP/AVP/TCP;unicast;interleaved=0-1");
		// Setting content puts Content-Type and a Content-Length of 5, the byte count of
		// "v=0\r\n", after all the other headers.
		request.setContent("v=0\r\n", m_headers.createContentTypeHeader("application", "sdp"));

		assertEquals("SETUP rtsp://host/live/trackID=1 RTSP/1.0\r\nCSeq: 4\r\nExpires: never\r\n"
				+ "Content-Encoding: gzip\r\nContent-Language: en\r\nX-Note: first\r\n"
				+ "Transport: RTP/AVP/UDP;unicast;client_port=5000-5001,RTP/AVP/TCP;unicast;interleaved=0-1\r\n"
				+ "Content-Type: application/sdp\r\nContent-Length: 5\r\n\r\nv=0\r\n", request.encode());
		assertEquals("CSeq: 4\r\n", request.getCSeq().toString());
		assertEquals("Expires", request.getExpires().getName());
		assertEquals("Content-Encoding", request.getContentEncoding().getName());
		assertEquals("Content-Language", request.getContentLanguage().getName());
		// A lowercase name still finds the merged Transport list, so header lookup ignores case.
		assertTrue(request.getHeader("transport") instanceof TransportHeaderList);
		// X-Note is the only unrecognized header; every other name added above is expected to map
		// to a known header type.
		ListIterator<Header> unrecognized = request.getUnrecognizedHeaders();
		assertEquals("X-Note", unrecognized.next().getName());
		assertFalse(unrecognized.hasNext());
		ListIterator<String> names = request.getHeaderNames();
		assertEquals("CSeq", names.next());

		Request copy = (Request) request.clone();
		assertEquals(request, copy);
		assertEquals(request.encode(), copy.encode());
		// Only the copy gets the new X-Note. The original then differs from it, and the count of 1
		// shows that setHeader replaced the header rather than adding one.
		copy.setHeader(new HeaderFactoryImpl().createHeader("X-Note", "second"));
		assertFalse(request.equals(copy));
		assertEquals(1, count(copy.getUnrecognizedHeaders()));
	}

	@Test
	public void removesFromAHeaderListAndTheListOnceEmpty() throws Exception
	{
		Request request = request();
		// Three transport specs arrive in two header lines and merge into one list holding ports
		// 1-2, 3-4 and 5-6.
		request.addHeader("Transport", "RTP/AVP;unicast;client_port=1-2,RTP/AVP;unicast;client_port=3-4");
		request.addHeader("Transport", "RTP/AVP;unicast;client_port=5-6");

		// With true, only the first entry (1-2) is removed and the list stays.
		request.removeHeader("Transport", true);
		assertEquals("Transport: RTP/AVP;unicast;client_port=3-4,RTP/AVP;unicast;client_port=5-6\r\n",
				request.getHeader("Transport").toString());
		// With false, the first entry stays at port 3. The next single removal leaves no Transport
		// header, so this call took the 5-6 entry and left only 3-4.
		request.removeHeader("Transport", false);
		assertEquals(3, ((TransportHeader) ((TransportHeaderList) request.getHeader("Transport")).getFirst())
				.getClientPortLow());
		// Removing the last remaining entry drops the Transport header itself.
		request.removeHeader("Transport", true);
		assertNull(request.getHeader("Transport"));

		request.addHeader("X-One", "1");
		// Removal by name also ignores case.
		request.removeHeader("x-one");
		assertFalse(request.getHeaders("X-One").hasNext());
	}

	@Test
	public void clonesAndComparesMessagesWithoutContent()
	{
		// The encoded copy carries only the status line and Content-Length: 0, so a message
		// without a body still gets that header.
		Response response = new MessageFactoryImpl().createResponse(200, request());
		Response copy = (Response) response.clone();

		assertNotSame(response, copy);
		assertTrue(response.equals(copy));
		assertEquals("RTSP/1.0 200 OK\r\nContent-Length: 0\r\n\r\n", copy.encode());
	}

	@Test
	public void keepsContentAndItsLengthInStep() throws Exception
	{
		Request request = request();
		// The charset on Content-Type sets the body's byte encoding: "hé" in UTF-16BE is 2 chars
		// times 2 bytes, giving 4.
		request.setHeader(m_headers.createHeader("Content-Type", "text/plain;charset=UTF-16BE"));
		request.setMessageContent("hé");
		assertEquals(4, request.getContentLength().getContentLength());
		assertArrayEquals("hé".getBytes(StandardCharsets.UTF_16BE), request.getRawContent());

		// After a Content-Type with no charset, the same text comes back as UTF-8 bytes. Only one
		// Content-Type header remains afterwards.
		request.setHeader(m_headers.createHeader("Content-Type", "text/plain"));
		assertEquals(1, count(request.getHeaders("Content-Type")));
		assertArrayEquals("hé".getBytes(StandardCharsets.UTF_8), request.getRawContent());

		// A byte-array body sets the length to the array size, 2 here.
		request.setMessageContent(new byte[] { 1, 2 });
		assertEquals(2, request.getContentLength().getContentLength());
		// A non-string object is stored by its string form, "12345", which gives a length of 5.
		request.setContent(Integer.valueOf(12345), m_headers.createContentTypeHeader("text", "plain"));
		assertEquals("12345", request.getContent());
		assertEquals(5, request.getContentLength().getContentLength());

		// Removing content clears both the text and the raw bytes, and Content-Length is reset to
		// 0 rather than removed.
		request.removeContent();
		assertNull(request.getContent());
		assertNull(request.getRawContent());
		assertEquals(0, request.getContentLength().getContentLength());

		// A hand-added length is removed again. Setting content afterwards writes the correct
		// length of 3: "h" is one UTF-8 byte and "é" is two.
		request.addHeader("Content-Length", "2");
		request.removeHeader("Content-Length");
		request.setContent("hé", m_headers.createContentTypeHeader("text", "plain"));
		assertTrue(request.encode(), request.encode().endsWith("\r\nContent-Length: 3\r\n\r\nhé"));
	}

	@Test
	public void givesBackAnSDPBody() throws Exception
	{
		// Builds a body with a version field and one video media description holding an m= line
		// followed by a control attribute.
		SDPMessage sdp = new SDPMessage();
		sdp.addGenericField(new VersionField());
		SDPMessage.MediaDescription media = new SDPMessage.MediaDescription();
		MediaDescriptionField m = new MediaDescriptionField();
		m.setMedia("video");
		m.setPort(0);
		m.addFormat("96");
		media.addField(m);
		AttributeField control = new AttributeField();
		control.setAttributeField("control:trackID=1");
		media.addField(control);
		sdp.addMediaDescription(media);
		Response response = new MessageFactoryImpl().createResponse(200, request());
		response.setContent(sdp, m_headers.createContentTypeHeader("application", "sdp"));

		// With an application/sdp type, the body is expected to parse back into an SDPMessage.
		SDPMessage back = (SDPMessage) response.getMIMEContent();

		assertEquals("v=0\r\nm=video 0 RTP/AVP 96\r\na=control:trackID=1\r\n", back.toString());
		assertEquals(1, back.getGenericFields().size());
		// Index 1 is the attribute line, type 'a', so fields keep the order in which they were
		// added.
		assertEquals('a', back.getMediaDescriptions().get(0).getFields().get(1).getType());
	}

	@Test
	public void splitsAMultipartBodyOnAQuotedOrBareBoundary() throws Exception
	{
		// The same body is run once with a quoted boundary that contains a space and once with a
		// bare one. b is the unquoted form used on the delimiter lines.
		for (String boundary : new String[] { "\"b 1\"", "b1" })
		{
			String b = boundary.replace("\"", "");
			Request request = request();
			// The preamble before the first delimiter is dropped and "--b--" closes the body,
			// which leaves exactly two parts.
			request.setContent("preamble\r\n--" + b + "\r\nContent-Type: application/sdp\r\n\r\nv=0\r\n--" + b
					+ "\r\n\r\nplain\r\n--" + b + "--\r\n",
					(ContentTypeHeader) m_headers.createHeader("Content-Type", "multipart/mixed; boundary=" + boundary));

			List<MIMEMessage> parts = request.getMIMEContent().getParts();

			assertEquals(2, parts.size());
			assertEquals("v=0\r\n", ((SDPMessage) parts.get(0)).toString());
			// The second part has no headers, only a blank line. It is expected to be typed text,
			// with the CRLF before the next delimiter excluded from its content.
			assertEquals("text", parts.get(1).getContentType());
			assertEquals("plain", parts.get(1).toString());
		}
		// A request without a body yields null MIME content.
		assertNull(request().getMIMEContent());
	}
}
