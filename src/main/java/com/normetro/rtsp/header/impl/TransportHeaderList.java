package com.normetro.rtsp.header.impl;

/**
 * The <code>Transport</code> header: one or more transport specifications.
 */
public class TransportHeaderList extends RTSPHeaderList {

	/**
	 * Creates an empty list.
	 */
	public TransportHeaderList() {
		super("Transport");
	}

}
