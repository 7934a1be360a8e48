/*
 * Keeps the headers in the order they were added, plus the body text; Request and Response add the
 * first line. getHeader scans for the first name that matches ignoring case, so a repeated header
 * yields the one added first. It returns null when no header matches.
 */
package com.normetro.http.message;

import com.normetro.http.header.ContentLengthHeader;
import com.normetro.http.header.Header;

import java.util.LinkedList;
import java.util.List;

/**
 * An HTTP or RTSP message as the parser reads it: headers and a body.
 */
public abstract class Message
{


//
// Members
//
    private List<Header> m_headers = new LinkedList<Header>();
    private String m_messageContent;



//
// Methods
//
    public void addHeader(Header header)
    {
        m_headers.add(header);
    }


    public ContentLengthHeader getContentLength()
    {
        // The cast holds for the Content-Length headers that ParserFactory builds, which implement
        // ContentLengthHeader; when there is none the result is null.
        return (ContentLengthHeader) getHeader("Content-Length");
    }


    public Header getHeader(String name)
    {
        for(Header header : m_headers)
        {
            if(header.getName().equalsIgnoreCase(name)) return header;
        }

        return null;
    }


    public String getMessageContent()
    {
        return m_messageContent;
    }


    public void setMessageContent(String content)
    {
        m_messageContent = content;
    }

}
