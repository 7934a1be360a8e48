package com.normetro.http.header.impl;

/**
 * The first line of a request: method, URI and version.
 */
public class RequestLine
{


//
// Members
//
    private String m_method;
    private String m_uri;
    private String m_version;



//
// Constructors
//
    public RequestLine(String method, String uri, String version)
    {
        m_method = method;
        m_uri = uri;
        m_version = version;
    }



//
// Methods
//
    public String getMethod()
    {
        return m_method;
    }


    public String getURI()
    {
        return m_uri;
    }


    public String getVersion()
    {
        return m_version;
    }

}
