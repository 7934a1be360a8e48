package com.normetro.rtsp.header;

/**
 * The <code>Content-Type</code> header.
 */
public interface ContentTypeHeader extends Header {
}
