/*
 * Declares no members beyond ParametersHeader and stands for the Accept header.
 */
package com.normetro.http.header;

public interface AcceptHeader
    extends ParametersHeader
{
}
