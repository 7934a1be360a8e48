package com.normetro.rtsp.header;

/**
 * An RTSP header.
 */
public interface Header {

	/**
	 * Returns the name of this header.
	 * 
	 * @return the header name
	 */
	String getName();

}
