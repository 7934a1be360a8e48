/*
 * Declares no members and stands as the type for a media type value.
 */
package com.normetro.http.header;

public interface MediaType
{
}
