package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.CSeqHeader;

/**
 * The <code>CSeq</code> header.
 */
public class CSeqHeaderImpl extends RTSPHeader implements CSeqHeader {

	/**
	 * Creates the header.
	 * 
	 * @param value
	 *            the header's value
	 */
	public CSeqHeaderImpl(String value) {
		super("CSeq", value);
	}

}
