package com.normetro.http.parser;

import com.normetro.http.header.impl.RequestLine;

import java.text.ParseException;

/**
 * Parses a request line: method, URI and version, separated by spaces.
 */
public class RequestLineParser
{


//
// Members
//
    private String m_line;



//
// Constructors
//
    public RequestLineParser(String line)
    {
        m_line = line;
    }



//
// Methods
//
    public RequestLine parse()
        throws ParseException
    {
        String[] parts = m_line.trim().split(" +");

        if(parts.length != 3)
        {
            throw new ParseException("not a request line: " + m_line.trim(), 0);
        }

        return new RequestLine(parts[0], parts[1], parts[2]);
    }

}
