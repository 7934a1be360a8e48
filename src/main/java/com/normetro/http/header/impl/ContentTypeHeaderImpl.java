/*
 * The Content-Type header: a media-type header named Content-Type, built by ParserFactory's
 * parseMediaType.
 */
package com.normetro.http.header.impl;

import com.normetro.http.header.ContentTypeHeader;

public class ContentTypeHeaderImpl
    extends MediaTypeHeaderImpl
    implements ContentTypeHeader
{


//
// Constructors
//
    public ContentTypeHeaderImpl()
    {
        super("Content-Type");
    }

}
