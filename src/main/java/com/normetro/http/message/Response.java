/*
 * A Message with a StatusLine, which stays null until setStatusLine is called.
 */
package com.normetro.http.message;

import com.normetro.http.header.impl.StatusLine;

public class Response
    extends Message
{


//
// Members
//
    private StatusLine m_statusLine;



//
// Methods
//
    public StatusLine getStatusLine()
    {
        return m_statusLine;
    }


    public void setStatusLine(StatusLine statusLine)
    {
        m_statusLine = statusLine;
    }

}
