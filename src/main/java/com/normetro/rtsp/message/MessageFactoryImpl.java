package com.normetro.rtsp.message;

import com.normetro.http.header.impl.StatusLine;
import com.normetro.rtsp.header.CSeqHeader;
import com.normetro.rtsp.header.impl.RTSPHeader;

/**
 * Makes RTSP messages.
 */
public class MessageFactoryImpl {

	/**
	 * Creates the response to a request, with the request's
	 * <code>CSeq</code>.
	 * 
	 * @param status
	 *            200 or 500
	 * @param request
	 *            the request that it answers
	 * @return the response
	 * @throws IllegalArgumentException
	 *             for another status
	 */
	public Response createResponse(int status, Request request) {
		String reasonPhrase;
		switch (status) {
		case 200:
			reasonPhrase = "OK";
			break;
		case 500:
			reasonPhrase = "Internal Server Error";
			break;
		default:
			throw new IllegalArgumentException("no reason phrase for status " + status);
		}
		Response response = new Response(new StatusLine("RTSP/1.0", status, reasonPhrase));
		CSeqHeader cseq = request.getCSeq();
		if (cseq != null) {
			response.addHeader((RTSPHeader) ((RTSPHeader) cseq).clone());
		}
		return response;
	}

}
