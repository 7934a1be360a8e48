/*
 * Splits a header line at its first colon, trims the name and the body, and picks the header class
 * by the name, ignoring case. A missing name, any other name or an unreadable body raises
 * ParseException. A media-type body is cut at semicolons outside quotes; the first piece must be
 * type/subtype, and the rest become parameters.
 */
package com.normetro.http.parser;

import com.normetro.http.header.impl.AcceptHeaderImpl;
import com.normetro.http.header.impl.ConnectionHeaderImpl;
import com.normetro.http.header.impl.ContentLengthHeaderImpl;
import com.normetro.http.header.impl.ContentTypeHeaderImpl;
import com.normetro.http.header.impl.HTTPHeader;
import com.normetro.http.header.impl.MediaTypeHeaderImpl;
import com.normetro.http.util.QuotedObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a header line ("Name: body", the line end included or not) into one of the
 * headers that the package knows: Accept, Connection, Content-Length, Content-Type.
 */
public class ParserFactory
{


//
// Methods
//
    public static HeaderParser createParser(String line)
        throws ParseException
    {
        int colon = line.indexOf(':');

        // colon is -1 when there is no colon and 0 when the name is empty, as in ": x"; both are
        // rejected.
        if(colon < 1)
        {
            throw new ParseException("not a header line: " + line.trim(), 0);
        }

        // Only the first colon splits the line, so the body may itself hold colons.
        String name = line.substring(0, colon).trim();
        String body = line.substring(colon + 1).trim();
        HTTPHeader header;

        if(name.equalsIgnoreCase("Accept"))
        {
            header = parseMediaType(new AcceptHeaderImpl(), body);
        }
        else if(name.equalsIgnoreCase("Connection"))
        {
            header = new ConnectionHeaderImpl(body);
        }
        else if(name.equalsIgnoreCase("Content-Length"))
        {
            header = parseContentLength(body);
        }
        else if(name.equalsIgnoreCase("Content-Type"))
        {
            header = parseMediaType(new ContentTypeHeaderImpl(), body);
        }
        else
        {
            throw new ParseException("unknown header: " + name, 0);
        }

        return new HeaderParser(header);
    }


    private static ContentLengthHeaderImpl parseContentLength(String body)
        throws ParseException
    {
        int contentLength;

        try
        {
            // Any failure, including overflow past Integer.MAX_VALUE, becomes -1 so that the one
            // check below rejects it along with negative values; for example "42" passes, while
            // "-3" and "abc" both fail.
            contentLength = Integer.parseInt(body);
        }
        catch(NumberFormatException e)
        {
            contentLength = -1;
        }

        if(contentLength < 0)
        {
            throw new ParseException("not a content length: " + body, 0);
        }

        ContentLengthHeaderImpl h = new ContentLengthHeaderImpl();
        h.setContentLength(contentLength);

        return h;
    }


    // type/subtype;name=value;name="quoted value"
    private static MediaTypeHeaderImpl parseMediaType(MediaTypeHeaderImpl h, String body)
        throws ParseException
    {
        List<String> parts = new ArrayList<String>();
        boolean quoted = false;
        int start = 0;

        for(int i = 0; i < body.length(); i++)
        {
            char c = body.charAt(i);

            // A quote flips the state, so a ';' inside "a;b" does not split. An unclosed quote
            // keeps the rest of the body in one piece.
            if(c == '"')
            {
                quoted = !quoted;
            }
            else if((c == ';') && !quoted)
            {
                parts.add(body.substring(start, i));
                start = i + 1;
            }
        }
        // Adds the text after the last ';', so parts always has at least one entry and
        // parts.get(0) below cannot fail.
        parts.add(body.substring(start));

        // The limit of -1 keeps trailing empty pieces, so "a/b/" gives three pieces and is
        // rejected rather than passing as a/b.
        String[] type = parts.get(0).trim().split("/", -1);

        if((type.length != 2) || !isToken(type[0]) || !isToken(type[1]))
        {
            throw new ParseException("not a media type: " + body, 0);
        }

        h.setContentType(type[0]);
        h.setContentSubType(type[1]);

        // Example: text/html; charset="utf-8"; q gives type text and subtype html, charset with
        // the quoted value utf-8, and q with a null value.
        for(String parameter : parts.subList(1, parts.size()))
        {
            int equals = parameter.indexOf('=');

            if(equals < 0)
            {
                h.setParameter(parameter.trim(), (Object) null);
                continue;
            }

            String name = parameter.substring(0, equals).trim();
            String value = parameter.substring(equals + 1).trim();

            // Requiring a length above 1 stops a lone '"' from counting as both quotes; the quotes
            // are stripped before the value is wrapped.
            if((value.length() > 1) && value.startsWith("\"") && value.endsWith("\""))
            {
                h.setQuotedParameter(name, new QuotedObject(value.substring(1, value.length() - 1)));
            }
            else
            {
                h.setParameter(name, value);
            }
        }

        return h;
    }


    private static boolean isToken(String text)
    {
        // Needs one or more letters, digits, underscores or the listed symbols, so an empty type
        // or subtype fails.
        return text.matches("[\\w!#$%&'*+.^`|~-]+");
    }

}
