/*
 * Base of the concrete headers. It keeps the name, and encode joins it with the subclass's
 * encodeBody into one CRLF-ended line, which toString also returns. clone copies the fields
 * shallowly, so a subclass that holds mutable parts copies them in its own clone.
 */
package com.normetro.http.header.impl;

import com.normetro.http.header.Header;

public abstract class HTTPHeader
    implements Header, Cloneable
{


//
// Members
//
    private String m_name;



//
// Constructors
//
    public HTTPHeader()
    {
    }


    public HTTPHeader(String name)
    {
        m_name = name;
    }



//
// Methods
//
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            // Should not be thrown.
            throw new Error(e);
        }
    }


    public String encode()
    {
        // Example: the name Connection and the body close give "Connection: close\r\n".
        return m_name + ": " + encodeBody() + "\r\n";
    }


    public abstract String encodeBody();


    public String getName()
    {
        return m_name;
    }


    public String toString()
    {
        return encode();
    }

}
