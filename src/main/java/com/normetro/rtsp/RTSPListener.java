package com.normetro.rtsp;

import com.normetro.rtsp.message.Request;

/**
 * What the app that owns the server sessions is told.
 */
public interface RTSPListener
{

	/**
	 * The stream that a buffer of RTP data belongs to.
	 */
	enum RTPChannel
	{
		/** The audio stream. */
		AUDIO,
		/** The video stream. */
		VIDEO,
		/** Data framed <code>$ channel length</code>, the channel telling the stream. */
		INTERLEAVED
	}

	/**
	 * Whether a buffer is RTP media or an RTCP report.
	 */
	enum ProtocolChannel
	{
		/** RTP media. */
		RTP,
		/** An RTCP report. */
		RTCP
	}

	/**
	 * A session received OPTIONS or PAUSE.
	 * 
	 * @param session
	 *            the session
	 * @param request
	 *            the request
	 */
	void rtspSessionCommandReceived(ServerSession session, Request request);

	/**
	 * A session needs the properties that describe the stream; set them now or
	 * later with Session.setProperties.
	 * 
	 * @param session
	 *            the session
	 */
	void rtspSessionDescriptionNeeded(ServerSession session);

	/**
	 * A session has started playing: give it the RTP data through sourceData.
	 * 
	 * @param session
	 *            the session
	 */
	void rtspSessionStarted(ServerSession session);

}
