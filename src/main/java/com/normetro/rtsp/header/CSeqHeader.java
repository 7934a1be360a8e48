package com.normetro.rtsp.header;

/**
 * The <code>CSeq</code> header.
 */
public interface CSeqHeader extends Header {
}
