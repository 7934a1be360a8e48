/*
 * A Header type that declares nothing more of its own.
 */
package com.normetro.http.header;

public interface ParametersHeader
    extends Header
{
}
