package com.normetro.http.header.impl;

import com.normetro.http.header.AcceptHeader;
import com.normetro.http.header.ConnectionHeader;
import com.normetro.http.header.ContentLengthHeader;
import com.normetro.http.header.ContentTypeHeader;
import com.normetro.http.header.Header;
import com.normetro.http.header.HeaderFactory;
import com.normetro.http.parser.HeaderParser;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class HeaderFactoryImpl implements HeaderFactory
{


//
// Members
//
    // Messages are stored XOR-encoded and decoded on class load.
    private static final String[] MESSAGES = {
        decode("@6 \u0005]M-n\u001D]M>:\u0019\u0018J*n\u001F]D8:\u0018NFcn"),
        decode("@6 \u0005]M-n\u0005AS<n\u001EJ\u0003*;\u0013LZ)+QQPy \u0004TO"),
        decode("K</\u0015]Qy \u0010UFy'\u0002\u0018M,\"\u001D"),
        decode("K</\u0015]Q*n\u0010JFy \u0004TO"),
        decode("B:-\u0014HWy:\u0008HFy!\u0003\u0018P,,\u0005AS<n\u0018K\u00037;\u001DT")
    };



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
                case 0: key = 35; break;
                case 1: key = 89; break;
                case 2: key = 78; break;
                case 3: key = 113; break;
                default: key = 56; break;
            }
            chars[i] = (char)(key ^ chars[i]);
        }

        return new String(chars).intern();
    }


    @Override
    public AcceptHeader createAcceptHeader(
        String contentType, 
        String contentSubType
    ) throws ParseException
    {
        if ((contentType == null) || (contentSubType == null))
        {
            throw new NullPointerException(MESSAGES[4]);
        }
            
        AcceptHeaderImpl h = new AcceptHeaderImpl();
        h.setContentType(contentType);
        h.setContentSubType(contentSubType);

        return h;
    }
 

    @Override
    public ConnectionHeader createConnectionHeader(String value)
        throws IllegalArgumentException
    {
        return new ConnectionHeaderImpl(value);
    }
    
    
    @Override
    public ContentLengthHeader createContentLengthHeader(int contentLength)
        throws IllegalArgumentException
    {
        if (contentLength < 0)
        {
            throw new IllegalArgumentException(MESSAGES[0] + contentLength);
        }
            
        ContentLengthHeaderImpl h = new ContentLengthHeaderImpl();
        h.setContentLength(contentLength);

        return h;
    }
    
    
    @Override
    public ContentTypeHeader createContentTypeHeader(
            String contentType, 
            String contentSubType
    ) throws ParseException
    {
        if ((contentType == null) || (contentSubType == null))
        {
            throw new NullPointerException(MESSAGES[1]);
        }
            
        ContentTypeHeaderImpl h = new ContentTypeHeaderImpl();
        h.setContentType(contentType);
        h.setContentSubType(contentSubType);

        return h;
    }


    @Override
    public Header createHeader(String name, String body)
        throws ParseException
    {
        if(name == null)
        {
            throw new NullPointerException(MESSAGES[2]);
        }

        return HeaderParser.parseHTTPHeader(name + ": " + body);
    }
    
    
    @Override
    public List<Header> createHeaders(String headers)
        throws ParseException
    {
        if(headers == null)
        {
            throw new NullPointerException(MESSAGES[3]);
        }

        StringTokenizer st = new StringTokenizer(headers, "\r\n");

        if(! st.hasMoreTokens()) return null;
        
        List<Header> list = new LinkedList<Header>();

        list.add(HeaderParser.parseHTTPHeader(st.nextToken()));
        
        while(st.hasMoreTokens())
        {
            list.add(HeaderParser.parseHTTPHeader(st.nextToken()));
        }

        return list;
    }

}
