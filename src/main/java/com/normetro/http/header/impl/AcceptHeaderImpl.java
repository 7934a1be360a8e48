/*
 * The Accept header: a media-type header named Accept, built by ParserFactory.
 */
package com.normetro.http.header.impl;

import com.normetro.http.header.AcceptHeader;

public class AcceptHeaderImpl
    extends MediaTypeHeaderImpl
    implements AcceptHeader
{


//
// Constructors
//
    public AcceptHeaderImpl()
    {
        super("Accept");
    }

}
