/*
 * Keeps the type and subtype in a MediaTypeImpl and the parameters in the state inherited from
 * ParametersHeaderImpl. encodeBody writes the media type and then, after a semicolon, the
 * parameters.
 */
package com.normetro.http.header.impl;

/**
 * A header whose body is a media type with parameters: type/subtype;name=value.
 */
public abstract class MediaTypeHeaderImpl
    extends ParametersHeaderImpl
{


//
// Members
//
    private MediaTypeImpl m_mediaType = new MediaTypeImpl();



//
// Constructors
//
    public MediaTypeHeaderImpl(String name)
    {
        super(name);
    }



//
// Methods
//
    public Object clone()
    {
        MediaTypeHeaderImpl h = (MediaTypeHeaderImpl) super.clone();
        // Without this copy the clone would share its MediaTypeImpl with the original, so setting
        // a type or subtype on one header would change the other.
        h.m_mediaType = (MediaTypeImpl) m_mediaType.clone();

        return h;
    }


    public String encodeBody()
    {
        // With no parameters no ';' is written, so the body never ends in a bare separator.
        if(! hasParameters()) return m_mediaType.encode();

        return m_mediaType.encode() + ";" + m_parameters.encode();
    }


    public String getContentSubType()
    {
        return m_mediaType.getContentSubType();
    }


    public String getContentType()
    {
        return m_mediaType.getContentType();
    }


    public void setContentSubType(String subtype)
    {
        m_mediaType.setContentSubType(subtype);
    }


    public void setContentType(String type)
    {
        m_mediaType.setContentType(type);
    }

}
