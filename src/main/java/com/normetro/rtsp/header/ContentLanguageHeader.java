package com.normetro.rtsp.header;

/**
 * The <code>Content-Language</code> header.
 */
public interface ContentLanguageHeader extends Header {
}
