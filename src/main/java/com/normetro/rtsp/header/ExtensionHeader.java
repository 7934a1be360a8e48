package com.normetro.rtsp.header;

/**
 * A header whose name this package does not know.
 */
public interface ExtensionHeader extends Header {
}
