/*
 * Adds nothing to Header and stands for a Connection header.
 */
package com.normetro.http.header;

public interface ConnectionHeader
    extends Header
{
}
