package com.normetro.rtsp.message;

import com.normetro.rtsp.header.TransportHeader;
import com.normetro.rtsp.header.impl.RTSPHeader;
import com.normetro.rtsp.header.impl.RTSPHeaderList;
import com.normetro.rtsp.header.impl.TransportHeaderList;

/**
 * Tells which headers a message keeps in a header list: the
 * <code>Transport</code> header, in a TransportHeaderList.
 */
public class ListMap {

	/**
	 * Returns whether headers of this type are kept in a list.
	 * 
	 * @param header
	 *            the header
	 * @return true for a transport specification
	 */
	public static boolean hasList(RTSPHeader header) {
		return header instanceof TransportHeader;
	}

	/**
	 * Returns a new, empty list for headers of this type.
	 * 
	 * @param header
	 *            a header for which hasList is true
	 * @return the list
	 */
	public static RTSPHeaderList getList(RTSPHeader header) {
		return new TransportHeaderList();
	}

}
