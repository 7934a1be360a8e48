/*
 * A header that also gives its body as an int content length.
 */
package com.normetro.http.header;

public interface ContentLengthHeader
    extends Header
{
    int getContentLength();
}
