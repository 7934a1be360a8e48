package com.normetro.http.address;

/**
 * A URI; its text is its string form.
 */
public interface URI
{
}
