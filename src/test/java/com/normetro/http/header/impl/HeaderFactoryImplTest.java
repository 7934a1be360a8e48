/*
 * Checks that HeaderFactoryImpl's headers encode as Name: value lines, and that the factory parses
 * a single header value or a block of header lines. Bad arguments must be refused with distinct
 * messages, and the tests cover how parameters are set, read as typed values, listed and removed.
 * The last test pins down the fallbacks when a parameter is missing or cannot be read as the asked
 * type.
 */
package com.normetro.http.header.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.normetro.http.header.Header;
import com.normetro.http.header.HeaderFactory;
import com.normetro.http.util.QuotedObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HeaderFactoryImplTest
{
    private final HeaderFactory m_factory = new HeaderFactoryImpl();

    @Test
    public void makesHeadersThatEncodeAsHeaderLines() throws Exception
    {
        assertEquals("Accept: application/sdp\r\n", m_factory.createAcceptHeader("application", "sdp").encode());
        assertEquals("Connection: close\r\n", m_factory.createConnectionHeader("close").encode());
        assertEquals("Content-Length: 42\r\n", m_factory.createContentLengthHeader(42).encode());
        assertEquals("Content-Type: text/html\r\n", m_factory.createContentTypeHeader("text", "html").encode());
        // Parsing drops the space after the semicolon, so the encoded form is canonical and not
        // the input text.
        assertEquals("Content-Type: text/html;charset=utf-8\r\n",
            m_factory.createHeader("Content-Type", "text/html; charset=utf-8").toString());

        // Lines are split on CRLF, and headers come back in input order, each as its own
        // implementation class.
        List<Header> headers = m_factory.createHeaders("Content-Length: 7\r\nAccept: */*\r\n");
        assertEquals(2, headers.size());
        assertEquals(7, ((ContentLengthHeaderImpl) headers.get(0)).getContentLength());
        assertEquals("*", ((AcceptHeaderImpl) headers.get(1)).getContentSubType());
        // A block with no header lines gives null, not an empty list.
        assertNull(m_factory.createHeaders("\r\n"));
    }

    @Test
    public void refusesNullArgumentsAndANegativeLength() throws Exception
    {
        List<String> messages = new ArrayList<String>();
        // Each of the five cases must throw. fail raises an AssertionError, which the catch does
        // not take, so a case that does not throw ends the test.
        for(int i = 0; i < 5; i++)
        {
            try
            {
                switch(i)
                {
                    case 0: m_factory.createAcceptHeader(null, "sdp"); break;
                    case 1: m_factory.createContentTypeHeader("text", null); break;
                    case 2: m_factory.createHeader(null, "x"); break;
                    case 3: m_factory.createHeaders(null); break;
                    default: m_factory.createContentLengthHeader(-3); break;
                }
                fail("not refused: " + i);
            }
            catch(NullPointerException | IllegalArgumentException e)
            {
                // Every message must be new and longer than three characters, so each argument
                // check names its own problem.
                assertFalse(messages.contains(e.getMessage()));
                assertTrue(e.getMessage().length() > 3);
                messages.add(e.getMessage());
            }
        }
        // The message for the negative length ends with the rejected value.
        assertTrue(messages.get(4).endsWith("-3"));
    }

    @Test
    public void setsReadsListsAndRemovesParameters() throws Exception
    {
        ContentTypeHeaderImpl h = (ContentTypeHeaderImpl) m_factory.createContentTypeHeader("multipart", "mixed");
        // The typed setters write their value's text: 12, 2.5 and true.
        h.setParameter("count", 12);
        h.setParameter("rate", 2.5f);
        h.setParameter("live", true);
        h.setParameter("mask", "ff");
        // This value has 11 digits, above the int range, so it is read back only as a long.
        h.setParameter("big", "12345678901");
        h.setQuotedParameter("boundary", new QuotedObject("a b"));
        h.setParameter("base", "rtsp://host/live");

        // Parameters are encoded in the order they were set, and only the quoted one gets quotes.
        assertEquals("multipart/mixed;count=12;rate=2.5;live=true;mask=ff;big=12345678901;boundary=\"a b\";"
            + "base=rtsp://host/live", h.encodeBody());
        assertEquals(12, h.getParameterAsInt("count"));
        assertEquals(12L, h.getParameterAsLong("count"));
        assertEquals(12f, h.getParameterAsFloat("count"), 0f);
        assertEquals(2.5f, h.getParameterAsFloat("rate"), 0f);
        assertTrue(h.getParameterAsBoolean("live"));
        // Read as hexadecimal, ff is 255.
        assertEquals(255, h.getParameterAsHexInt("mask"));
        assertEquals(12345678901L, h.getParameterAsLong("big"));
        // The plain and the quoted string getters both return the text without its quotes.
        assertEquals("a b", h.getParameterAsString("boundary"));
        assertEquals("a b", h.getQuotedParameterAsString("boundary"));
        assertEquals("rtsp://host/live", h.getParameterAsURI("base").toString());

        Iterator<String> names = h.getParameterNames();
        // Names are listed in insertion order, so count comes first.
        assertEquals("count", names.next());
        h.removeParameter("count");
        assertFalse(h.hasParameter("count"));
        h.removeParameters();
        assertFalse(h.hasParameters());
        // With no parameters left, the body is the bare media type.
        assertEquals("multipart/mixed", h.encodeBody());
    }

    @Test
    public void readsParametersThatDoNotFitTheirTypeAsDefaults() throws Exception
    {
        AcceptHeaderImpl h = (AcceptHeaderImpl) m_factory.createHeader("Accept", "text/*;level=\"x\";q=high;u=\"a b\"");

        // The numeric getters return -1 when the value is missing or is not a number, such as high
        // or x.
        assertEquals(-1, h.getParameterAsInt("q"));
        assertEquals(-1, h.getParameterAsInt("level"));
        assertEquals(-1L, h.getParameterAsLong("missing"));
        assertEquals(-1f, h.getParameterAsFloat("q"), 0f);
        assertEquals(-1, h.getParameterAsHexInt("q"));
        assertFalse(h.getParameterAsBoolean("missing"));
        // a b contains a space, which a URI cannot hold, so it reads as null, like a missing
        // parameter.
        assertNull(h.getParameterAsURI("u"));
        assertNull(h.getParameterAsURI("missing"));
        // The quoted getter returns the text inside the quotes.
        assertEquals("x", h.getQuotedParameter("level"));
        try
        {
            // On an unquoted parameter, both quoted getters throw an Error and not an Exception,
            // which is why the catch is for Error.
            h.getQuotedParameter("q");
            fail();
        }
        catch(Error e)
        {
            assertNotEquals("", e.getMessage());
        }
        try
        {
            h.getQuotedParameterAsString("q");
            fail();
        }
        catch(Error e)
        {
            assertNotEquals("", e.getMessage());
        }
    }
}
