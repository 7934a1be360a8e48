/*
 * Holds a media type as a separate type and subtype, which encode joins with a slash, and makes
 * shallow copies through clone; both fields start null and change only through the setters.
 */
package com.normetro.http.header.impl;

import com.normetro.http.header.MediaType;

class MediaTypeImpl
    implements MediaType, Cloneable
{
    
    
//
// Members
//
    private String m_type;
    private String m_subtype;
    /**
     * decode runs when the class is initialised, so the message is ready before clone can need it.
     */
    private static final String cloneError = decode("Dv<|c\tg!eg\tp9{lFgxwg\tp4zlLw"); // Should not occur.



//
// Constructors
//
    public MediaTypeImpl()
    {
    }



//
// Methods
//  
    // The message is stored XOR-encoded and decoded on class load.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();

        for(int i = 0; i < chars.length; i++)
        {
            int key;
            // The key cycles every five characters by position, so index 7 uses the key for 7 % 5
            // = 2; XOR undoes itself, so the same keys both encode and decode.
            switch(i % 5)
            {
                case 0: key = 41; break;
                case 1: key = 19; break;
                case 2: key = 88; break;
                case 3: key = 21; break;
                default: key = 2; break;
            }
            chars[i] = (char)(key ^ chars[i]);
        }

        return new String(chars).intern();
    }


    public Object clone()
    {
        try
        {
            // Object.clone copies the two String references into the new object.
            return super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            // Should not be thrown.
            throw new Error(cloneError);
        }
    }


    public String encode()
    {
        // A part whose setter was never called prints as "null", e.g. "text/null".
        return m_type + "/" + m_subtype;
    }
    
    
    public String getContentSubType()
    {
        return m_subtype;
    }

            
    public String getContentType()
    {
        return m_type;
    }
        

    public void setContentSubType(String subtype)
    {
        m_subtype = subtype;
    }


    public void setContentType(String type)
    {
        m_type = type;
    }

}
