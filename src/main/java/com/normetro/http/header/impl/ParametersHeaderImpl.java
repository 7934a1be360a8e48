package com.normetro.http.header.impl;

import com.normetro.http.address.URI;
import com.normetro.http.address.URIImpl;
import com.normetro.http.header.ParametersHeader;
import com.normetro.http.util.NameValueList;
import com.normetro.http.util.QuotedObject;

import java.text.ParseException;
import java.util.Iterator;

public abstract class ParametersHeaderImpl
    extends HTTPHeader
    implements ParametersHeader
{

 
//
// Members
//
    // Strings are stored XOR-encoded and decoded on class load.
    private static final String[] MESSAGES = {
        decode("\u001C2gd\u0015\t'pwX\u0005 5k\u0017\u0018sdp\u0017\u00186q"),
        decode("Q"),
        decode("\u001C2gd\u0015\t'pwX\u0005 5k\u0017\u0018st%\t\u0019<a`\u001CL aw\u0011\u00024")
    };

    private String m_separator = ";";
    protected NameValueList m_parameters = 
        new NameValueList(MESSAGES[1], m_separator);



//
// Constructors
//
    public ParametersHeaderImpl()
    {   
        super();
    }     


    public ParametersHeaderImpl(String body)
    {
        super(body);
    }


    public ParametersHeaderImpl(String body, String separator)
    {
        super(body);
        
        m_separator = separator;
        m_parameters = new NameValueList(MESSAGES[1], m_separator);
    }
  
    
    
//
// Methods
//
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();

        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
                case 0: key = 108; break;
                case 1: key = 83; break;
                case 2: key = 21; break;
                case 3: key = 5; break;
                default: key = 120; break;
            }
            chars[i] = (char)(key ^ chars[i]);
        }

        return new String(chars).intern();
    }


    public Object clone()
    {
        ParametersHeaderImpl h = (ParametersHeaderImpl) super.clone();
        
        if(m_parameters != null)
        {
            h.m_parameters = (NameValueList)m_parameters.clone();
        }

        return h;
    }


    public String getParameter(String name)
    {
        Object value = m_parameters.getValue(name);

        return value == null? null: value.toString();
    }
    
    
    public boolean getParameterAsBoolean(String name)
    {
        Object value = getParameterValue(name);       

        if(value == null) return false;
        
        if(value instanceof Boolean) return ((Boolean)value).booleanValue();

        if(value instanceof String) return Boolean.valueOf((String)value).booleanValue();
    
        if(value instanceof QuotedObject) 
        {
            return ((QuotedObject)value).getAsBoolean();
        }
        
        return false;
    }
    

    public float getParameterAsFloat(String name)
    {
        Object value = getParameterValue(name);        

        try
        {
            return value == null? -1.0f:
                   value instanceof String? Float.parseFloat((String)value):
                   value instanceof QuotedObject? ((QuotedObject)value).getAsFloat():
                   ((Number)value).floatValue();
        }
        catch(NumberFormatException nfe)
        {
            return -1.0f;
        }
    }


    public int getParameterAsHexInt(String name)
    {
        Object value = getParameterValue(name);        

        try
        {
            return value == null? -1:
                   value instanceof String? Integer.parseInt((String)value, 16):
                   value instanceof QuotedObject? ((QuotedObject)value).getAsHexInt():
                   ((Number)value).intValue();
        }
        catch(NumberFormatException nfe)
        {
            return -1;
        }
    }


    public int getParameterAsInt(String name)
    {
        Object value = getParameterValue(name);        

        try
        {
            return value == null? -1:
                   value instanceof String? Integer.parseInt((String)value):
                   value instanceof QuotedObject? ((QuotedObject)value).getAsInt():
                   ((Number)value).intValue();
        }
        catch(NumberFormatException nfe)
        {
            return -1;
        }
    }


    public long getParameterAsLong(String name)
    {
        Object value = getParameterValue(name);        

        try
        {
            return value == null? -1:
                   value instanceof String? Long.parseLong((String)value):
                   value instanceof QuotedObject? ((QuotedObject)value).getAsLong():
                   ((Number)value).longValue();
        }
        catch(NumberFormatException nfe)
        {
            return -1;
        }
    }
    

    public String getParameterAsString(String name)
    {
        Object value = getParameterValue(name);
        
        if(value == null) return null;
        
        if(value instanceof String) return (String)value;
    
        if(value instanceof QuotedObject) 
        {
            return (String)((QuotedObject)value).getValue();
        }
        
        return null;
    }
    

    public URI getParameterAsURI(String name)
    {
        URI uri = null;
        
        try
        {
            Object value = getParameterValue(name);

            if(value instanceof URI) return (URI)value;

            if(value instanceof QuotedObject) 
            {
                return ((QuotedObject)value).getAsURI();            
            }
            
            uri = new URIImpl((String)value);
        }
        catch(ParseException pe)
        {}
        
        return uri;
    }
    
    
    public Iterator<String> getParameterNames()
    {
        return m_parameters.getNames();
    }


    public Object getParameterValue(String name)
    {
        return m_parameters.getValue(name);
    }


    public NameValueList getParameters()
    {
        return m_parameters;
    }


    public Object getQuotedParameter(String name)
    {
        Object value = m_parameters.getValue(name);
                
        if(value instanceof QuotedObject)
        {
            return ((QuotedObject)value).getValue();
        }
        
        throw new Error(MESSAGES[0]);
    }
    
    
    public String getQuotedParameterAsString(String name)
    {
        Object value = m_parameters.getValue(name);
                
        if (
            (value instanceof QuotedObject)
            && (((QuotedObject)value).getValue() instanceof String)
        )
        {
            return (String)((QuotedObject)value).getValue();
        }
    
        throw new Error(MESSAGES[2]);
    }


    public boolean hasParameter(String name)
    {
        return m_parameters.hasName(name);
    }
    
    
    public boolean hasParameters()
    {
        return !m_parameters.isEmpty();
    }


    public void removeParameter(String name)
    {
        m_parameters.removeName(name);
    }
    
    
    public void removeParameters()
    {
        m_parameters = new NameValueList(MESSAGES[1], m_separator);
    }


    public abstract String encodeBody();


    public void setParameter(String name, float value)
    {
        m_parameters.setValue(name, new Float(value));
    }


    public void setParameter(String name, int value)
    {
        m_parameters.setValue(name, new Integer(value));
    }

    
    public void setParameter(String name, Object value)
    {
        m_parameters.setValue(name, value);
    }
    

    public void setParameter(String name, String value)
        throws ParseException
    {
        m_parameters.setValue(name, value);
    }
    
    
    public void setParameter(String name, boolean value)
    {
        m_parameters.setValue(name, new Boolean(value));
    }
    
    
    public void setParameters(NameValueList nvs)
    {
        m_parameters = nvs;
    }


    public void setQuotedParameter(String name, QuotedObject value)
    {
        m_parameters.setValue(name, value);
    }

}
