/*
 * Declares nothing beyond ParametersHeader and stands for Content-Type.
 */
package com.normetro.http.header;

public interface ContentTypeHeader
    extends ParametersHeader
{
}
