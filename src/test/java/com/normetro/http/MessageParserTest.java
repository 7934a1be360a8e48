/*
 * Feeds MessageParser raw text and checks the messages it builds. The cases cover request and
 * status lines, folded and quoted header values, header lines it cannot read, bodies sized by
 * Content-Length, and a stream holding several messages. parseStream is also checked for how many
 * characters it consumed, which tells a caller where the next message starts.
 */
package com.normetro.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.normetro.http.header.impl.ConnectionHeaderImpl;
import com.normetro.http.header.impl.ContentTypeHeaderImpl;
import com.normetro.http.message.Message;
import com.normetro.http.message.Request;
import com.normetro.http.message.Response;
import com.normetro.http.util.QuotedObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.text.ParseException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageParserTest
{
    @Test
    public void parsesARequestWithItsHeadersAndBody() throws Exception
    {
        // The leading CRLF before the request line must be skipped. The Connection value continues
        // on an indented line, which must be joined to it.
        Request request = (Request) new MessageParser().parse(
            "\r\nPOST /form HTTP/1.1\r\nAccept: text/html;q=0.5\r\nConnection:\r\n  keep-alive\r\n"
            + "Content-Type: text/plain; charset=\"utf-8\"\r\nContent-Length: 5\r\n\r\nhello");

        assertEquals("POST", request.getRequestLine().getMethod());
        assertEquals("/form", request.getRequestLine().getURI());
        assertEquals("HTTP/1.1", request.getRequestLine().getVersion());
        // Header lookup ignores case, and encoding writes the header back as one line.
        assertEquals("Accept: text/html;q=0.5\r\n", request.getHeader("accept").encode());
        assertEquals("keep-alive", ((ConnectionHeaderImpl) request.getHeader("Connection")).encodeBody());
        ContentTypeHeaderImpl type = (ContentTypeHeaderImpl) request.getHeader("Content-Type");
        // The quoted charset comes back as a QuotedObject whose value has no quotes.
        assertEquals("utf-8", ((QuotedObject) type.getParameterValue("charset")).getValue());
        assertEquals(5, request.getContentLength().getContentLength());
        assertEquals("hello", request.getMessageContent());
    }

    @Test
    public void parsesAStatusLineAndSkipsHeaderLinesItCannotRead() throws Exception
    {
        // Clears the captured Android log so that only this parse's messages are checked.
        ShadowLog.clear();
        Response response = (Response) new MessageParser().parse(
            "RTSP/1.0 454 Session Not Found\r\nCSeq: 3\r\nContent-Type: text\r\nContent-Length: x\r\n\r\n");

        assertEquals("RTSP/1.0", response.getStatusLine().getVersion());
        assertEquals(454, response.getStatusLine().getStatusCode());
        assertEquals("Session Not Found", response.getStatusLine().getReasonPhrase());
        // Headers that fail to parse are dropped and logged, not fatal: CSeq is unknown to this
        // parser, text lacks a subtype, and x is not a number.
        assertNull(response.getHeader("Content-Type"));
        assertNull(response.getContentLength());
        String logs = ShadowLog.getLogs().toString();
        assertTrue(logs, logs.contains("unknown header: CSeq"));
        assertTrue(logs, logs.contains("not a media type: text"));
        assertTrue(logs, logs.contains("not a content length: x"));
    }

    @Test
    public void refusesABodyShorterThanItsContentLength()
    {
        try
        {
            new MessageParser().parse("HTTP/1.0 200 OK\r\nContent-Length: 10\r\n\r\nshort");
            fail();
        }
        catch(ParseException e)
        {
            // The body starts at offset 39: 17 for the status line, 20 for the Content-Length line
            // and 2 for the blank line. It therefore needs text up to 49, but the input ends at
            // 44, and the message must give both numbers.
            assertTrue(e.getMessage(), e.getMessage().contains("49") && e.getMessage().contains("44"));
        }
    }

    @Test
    public void parsesAStreamOfMessagesInOrder() throws Exception
    {
        String first = "HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok";
        String second = "GET / HTTP/1.1\r\nConnection: close\r\n\r\n";
        MessageParser parser = new MessageParser();

        // The CRLF between the two messages is skipped. The unfinished GET /partial yields no
        // message and is left unconsumed.
        List<Message> messages = parser.parseStream(first + "\r\n" + second + "GET /partial", false);

        assertEquals(2, messages.size());
        assertEquals("ok", messages.get(0).getMessageContent());
        assertEquals("/", ((Request) messages.get(1)).getRequestLine().getURI());
        assertEquals(first.length() + 2 + second.length(), parser.getCharsConsumed());

        // With true the body is not read: the content is null and the consumed count stops 2
        // characters early, before ok.
        messages = parser.parseStream(first, true);
        assertNull(messages.get(0).getMessageContent());
        assertEquals(first.length() - 2, parser.getCharsConsumed());

        // Whitespace and a line end alone give null, not an empty list.
        assertNull(parser.parseStream("  \r\n", false));
    }
}
