/*
 * A Message with a RequestLine, which stays null until setRequestLine is called.
 */
package com.normetro.http.message;

import com.normetro.http.header.impl.RequestLine;

public class Request
    extends Message
{


//
// Members
//
    private RequestLine m_requestLine;



//
// Methods
//
    public RequestLine getRequestLine()
    {
        return m_requestLine;
    }


    public void setRequestLine(RequestLine requestLine)
    {
        m_requestLine = requestLine;
    }

}
