package com.normetro.http.parser;

import com.normetro.http.header.Header;

import java.text.ParseException;

/**
 * Gives the header that ParserFactory read from a header line.
 */
public class HeaderParser
{


//
// Members
//
    private Header m_header;



//
// Constructors
//
    HeaderParser(Header header)
    {
        m_header = header;
    }



//
// Methods
//
    public Header parse()
    {
        return m_header;
    }


    public static Header parseHTTPHeader(String line)
        throws ParseException
    {
        return ParserFactory.createParser(line).parse();
    }

}
