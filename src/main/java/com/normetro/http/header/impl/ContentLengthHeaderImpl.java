/*
 * A Content-Length header holding an int that stays 0 until it is set. ParserFactory sets it only
 * after checking that the text is a non-negative number.
 */
package com.normetro.http.header.impl;

import com.normetro.http.header.ContentLengthHeader;

public class ContentLengthHeaderImpl
    extends HTTPHeader
    implements ContentLengthHeader
{


//
// Members
//
    private int m_contentLength;



//
// Constructors
//
    public ContentLengthHeaderImpl()
    {
        super("Content-Length");
    }



//
// Methods
//
    public String encodeBody()
    {
        // Example: a length of 1024 gives the body "1024", so encode yields "Content-Length:
        // 1024\r\n".
        return Integer.toString(m_contentLength);
    }


    public int getContentLength()
    {
        return m_contentLength;
    }


    public void setContentLength(int contentLength)
    {
        m_contentLength = contentLength;
    }

}
