/*
 * Declares how headers are made from typed values or from text. Text that cannot be read raises
 * ParseException, and a bad value raises IllegalArgumentException. createHeaders returns several
 * headers from one string.
 */
package com.normetro.http.header;

import java.text.ParseException;
import java.util.List;

public interface HeaderFactory
{
    AcceptHeader createAcceptHeader(String contentType, String contentSubType)
        throws ParseException;

    ConnectionHeader createConnectionHeader(String value)
        throws IllegalArgumentException;

    ContentLengthHeader createContentLengthHeader(int contentLength)
        throws IllegalArgumentException;

    ContentTypeHeader createContentTypeHeader(String contentType, String contentSubType)
        throws ParseException;

    Header createHeader(String name, String body)
        throws ParseException;

    List<Header> createHeaders(String headers)
        throws ParseException;
}
