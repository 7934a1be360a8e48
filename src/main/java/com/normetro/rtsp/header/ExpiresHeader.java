package com.normetro.rtsp.header;

/**
 * The <code>Expires</code> header.
 */
public interface ExpiresHeader extends Header {
}
