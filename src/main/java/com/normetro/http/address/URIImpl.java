/*
 * Checks a URI string with java.net.URI when it is built and keeps the text exactly as given,
 * which toString returns.
 */
package com.normetro.http.address;

import java.net.URISyntaxException;
import java.text.ParseException;

public class URIImpl
    implements URI
{


//
// Members
//
    private String m_uri;



//
// Constructors
//
    public URIImpl(String uri)
        throws ParseException
    {
        if(uri == null)
        {
            throw new ParseException("no URI", 0);
        }

        try
        {
            new java.net.URI(uri);
        }
        catch(URISyntaxException e)
        {
            // Turns the syntax error into the ParseException that the constructor declares,
            // keeping its message and its index, which is -1 when the position is not known.
            throw new ParseException(e.getMessage(), e.getIndex());
        }

        m_uri = uri;
    }



//
// Methods
//
    public String toString()
    {
        return m_uri;
    }

}
