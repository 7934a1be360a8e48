package com.normetro.rtsp.header;

/**
 * The <code>Content-Encoding</code> header.
 */
public interface ContentEncodingHeader extends Header {
}
