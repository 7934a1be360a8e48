package com.normetro.http.header.impl;

/**
 * The first line of a response: version, status code and reason phrase.
 */
public class StatusLine
{


//
// Members
//
    private String m_version;
    private int m_statusCode;
    private String m_reasonPhrase;



//
// Constructors
//
    public StatusLine(String version, int statusCode, String reasonPhrase)
    {
        m_version = version;
        m_statusCode = statusCode;
        m_reasonPhrase = reasonPhrase;
    }



//
// Methods
//
    public String getReasonPhrase()
    {
        return m_reasonPhrase;
    }


    public int getStatusCode()
    {
        return m_statusCode;
    }


    public String getVersion()
    {
        return m_version;
    }

}
