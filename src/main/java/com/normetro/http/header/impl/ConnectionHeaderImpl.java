/*
 * A Connection header whose body is the text given when it is built, written back unchanged.
 * ParserFactory passes the trimmed text that follows the colon.
 */
package com.normetro.http.header.impl;

import com.normetro.http.header.ConnectionHeader;

public class ConnectionHeaderImpl
    extends HTTPHeader
    implements ConnectionHeader
{


//
// Members
//
    private String m_value;



//
// Constructors
//
    public ConnectionHeaderImpl(String value)
    {
        super("Connection");

        m_value = value;
    }



//
// Methods
//
    public String encodeBody()
    {
        return m_value;
    }

}
