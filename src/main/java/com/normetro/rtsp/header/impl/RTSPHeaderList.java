package com.normetro.rtsp.header.impl;

import java.util.LinkedList;

/**
 * Headers of one name kept together and encoded as one header line, their
 * bodies separated by commas.
 */
public abstract class RTSPHeaderList extends RTSPHeader {

	/**
	 * The headers in their order.
	 */
	private LinkedList<RTSPHeader> m_headers = new LinkedList<RTSPHeader>();

	/**
	 * Creates an empty list.
	 * 
	 * @param name
	 *            the name of the headers it keeps
	 */
	protected RTSPHeaderList(String name) {
		super(name, null);
	}

	/**
	 * Adds a header at the end.
	 * 
	 * @param header
	 *            the header
	 */
	public void add(RTSPHeader header) {
		m_headers.add(header);
	}

	/**
	 * Removes every header.
	 */
	public void clear() {
		m_headers.clear();
	}

	/**
	 * Clones the list and each of its headers.
	 */
	public Object clone() {
		RTSPHeaderList list = (RTSPHeaderList) super.clone();
		list.m_headers = new LinkedList<RTSPHeader>();
		for (RTSPHeader header : m_headers) {
			list.m_headers.add((RTSPHeader) header.clone());
		}
		return list;
	}

	/**
	 * Adds the headers of another list.
	 * 
	 * @param other
	 *            the other list
	 * @param prepend
	 *            whether they go before this list's headers
	 */
	public void concatenate(RTSPHeaderList other, boolean prepend) {
		m_headers.addAll(prepend ? 0 : m_headers.size(), other.m_headers);
	}

	/**
	 * @see com.normetro.rtsp.header.impl.RTSPHeader#encodeBody()
	 */
	protected String encodeBody() {
		StringBuilder body = new StringBuilder();
		for (RTSPHeader header : m_headers) {
			if (body.length() > 0) {
				body.append(',');
			}
			body.append(header.encodeBody());
		}
		return body.toString();
	}

	/**
	 * Returns the first header.
	 * 
	 * @return the first header, or null if the list is empty
	 */
	public RTSPHeader getFirst() {
		return m_headers.peekFirst();
	}

	/**
	 * Returns whether the list is empty.
	 * 
	 * @return true if it holds no header
	 */
	public boolean isEmpty() {
		return m_headers.isEmpty();
	}

	/**
	 * Removes the first header, if there is one.
	 */
	public void removeFirst() {
		m_headers.pollFirst();
	}

	/**
	 * Removes the last header, if there is one.
	 */
	public void removeLast() {
		m_headers.pollLast();
	}

}
