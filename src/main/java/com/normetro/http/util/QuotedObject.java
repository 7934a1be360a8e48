/*
 * Each typed getter parses the text from the inherited getAsString with the matching Java parser,
 * so text of the wrong form throws NumberFormatException. getAsBoolean never throws: it gives true
 * only for "true" in any letter case.
 */
package com.normetro.http.util;

import com.normetro.http.address.URI;
import com.normetro.http.address.URIImpl;

import java.text.ParseException;

/**
 * A parameter value that is written in quotes, read back in the typed forms.
 */
public class QuotedObject
    extends com.normetro.rtsp.util.QuotedObject
{


//
// Constructors
//
    public QuotedObject(Object value)
    {
        super(value);
    }



//
// Methods
//
    public boolean getAsBoolean()
    {
        return Boolean.parseBoolean(getAsString());
    }


    public float getAsFloat()
    {
        return Float.parseFloat(getAsString());
    }


    public int getAsHexInt()
    {
        // Reads base 16 without a 0x prefix: "ff" gives 255, while "ffffffff" overflows int and
        // throws.
        return Integer.parseInt(getAsString(), 16);
    }


    public int getAsInt()
    {
        return Integer.parseInt(getAsString());
    }


    public long getAsLong()
    {
        return Long.parseLong(getAsString());
    }


    public URI getAsURI()
        throws ParseException
    {
        // URIImpl throws ParseException for null or for text that java.net.URI rejects.
        return new URIImpl(getAsString());
    }


    public Object getValue()
    {
        return m_value;
    }

}
