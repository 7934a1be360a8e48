/*
 * Each header gives its name and, from encode, its text form.
 */
package com.normetro.http.header;

public interface Header
{
    String encode();

    String getName();
}
