package com.normetro.http.parser;

import com.normetro.http.header.impl.StatusLine;

import java.text.ParseException;

/**
 * Parses a status line: version, status code and the reason phrase, which may hold spaces.
 */
public class StatusLineParser
{


//
// Members
//
    private String m_line;



//
// Constructors
//
    public StatusLineParser(String line)
    {
        m_line = line;
    }



//
// Methods
//
    public StatusLine parse()
        throws ParseException
    {
        String[] parts = m_line.trim().split(" ", 3);

        try
        {
            return new StatusLine(parts[0], Integer.parseInt(parts[1]), parts.length == 3 ? parts[2] : "");
        }
        catch(RuntimeException e)
        {
            throw new ParseException("not a status line: " + m_line.trim(), 0);
        }
    }

}
