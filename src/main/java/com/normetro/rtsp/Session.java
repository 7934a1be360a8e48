package com.normetro.rtsp;

import android.util.Log;

import com.normetro.http.parser.RequestLineParser;
import com.normetro.network.Socket;
import com.normetro.rtsp.header.impl.HeaderFactoryImpl;
import com.normetro.rtsp.message.Message;
import com.normetro.rtsp.message.MessageFactoryImpl;
import com.normetro.rtsp.message.Request;
import com.normetro.rtsp.message.Response;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Properties;

/**
 * An RTSP session on one connection: the requests that arrive on the command
 * socket are read on a core Thread and handed to handleMessage; the responses
 * and interleaved data go out on the send socket.
 */
public abstract class Session
{

	/**
	 * The log tag.
	 */
	private static final String				LOG_TAG				= "Session";

	/**
	 * The interleaved channel of video RTP; RTCP is the next one.
	 */
	public static final int					VIDEO_CHANNEL_ID	= 0;

	/**
	 * The interleaved channel of audio RTP; RTCP is the next one.
	 */
	public static final int					AUDIO_CHANNEL_ID	= 2;

	/**
	 * The properties that describe the stream, or null until they are set.
	 */
	protected Properties					m_properties;

	/**
	 * The app's listener.
	 */
	protected final RTSPListener			m_listener;

	/**
	 * Makes the responses.
	 */
	protected final MessageFactoryImpl		m_messageFactory	= new MessageFactoryImpl();

	/**
	 * Makes the headers.
	 */
	protected final HeaderFactoryImpl		m_headerFactory		= new HeaderFactoryImpl();

	/**
	 * The socket that the requests arrive on.
	 */
	protected final Socket					m_recvSocket;

	/**
	 * The socket that responses and interleaved data are sent on.
	 */
	protected final Socket					m_sendSocket;

	/**
	 * The session id, or null until SETUP.
	 */
	protected String						m_sessionId;

	/**
	 * The session timeout in seconds.
	 */
	protected int							m_sessionTimeout	= 60;

	/**
	 * The UDP sockets (RTP, RTCP) toward the player's audio ports.
	 */
	protected Socket[]						m_audioSocketPair;

	/**
	 * The UDP sockets (RTP, RTCP) toward the player's video ports.
	 */
	protected Socket[]						m_videoSocketPair;

	/**
	 * Whether the data goes interleaved on the send socket.
	 */
	protected boolean						m_interleaved;

	/**
	 * The <code>$ channel length</code> header of interleaved audio.
	 */
	protected ByteBuffer					m_audioHeaderBuffer;

	/**
	 * The <code>$ channel length</code> header of interleaved video.
	 */
	protected ByteBuffer					m_videoHeaderBuffer;

	/**
	 * The buffer that the command socket is read into.
	 */
	private final ByteBuffer				m_readBuffer		= ByteBuffer.allocate(8192);

	/**
	 * What has arrived and is not yet a whole request, one char a byte.
	 */
	private final StringBuilder				m_received			= new StringBuilder();

	/**
	 * Creates the session and starts reading its requests on the thread.
	 * 
	 * @param thread
	 *            the started core Thread that reads the command socket
	 * @param commandSocket
	 *            the socket that the requests arrive on
	 * @param sendSocket
	 *            the socket that responses and interleaved data are sent on
	 * @param listener
	 *            the app's listener
	 */
	public Session(com.normetro.core.Thread thread, Socket commandSocket, Socket sendSocket, RTSPListener listener)
	{
		m_recvSocket = commandSocket;
		m_sendSocket = sendSocket;
		m_listener = listener;
		thread.register(commandSocket.getChannel(), new Runnable()
		{
			public void run()
			{
				readRequests();
			}
		});
	}

	/**
	 * Creates the UDP sockets toward a player's RTP port and the RTCP port
	 * after it, bound to two adjacent local ports.
	 * 
	 * @param address
	 *            the player's address and RTP port
	 * @return the RTP and the RTCP socket
	 * @throws IOException
	 *             if no two adjacent ports can be bound
	 */
	protected Socket[] createUDPSocketPair(InetSocketAddress address) throws IOException
	{
		InetSocketAddress rtcpAddress = new InetSocketAddress(address.getAddress(), address.getPort() + 1);
		for (int attempt = 1;; attempt++)
		{
			DatagramChannel rtp = DatagramChannel.open().bind(new InetSocketAddress(0));
			DatagramChannel rtcp = DatagramChannel.open();
			try
			{
				rtcp.bind(new InetSocketAddress(((InetSocketAddress) rtp.getLocalAddress()).getPort() + 1));
				return new Socket[] { new Socket(rtp, address), new Socket(rtcp, rtcpAddress) };
			} catch (IOException | IllegalArgumentException e)
			{
				rtp.close();
				rtcp.close();
				if (attempt == 10)
				{
					throw new IOException("no two adjacent UDP ports", e);
				}
			}
		}
	}

	/**
	 * Ends the session: closes its sockets.
	 */
	public void endSession()
	{
		for (Socket socket : new Socket[] { m_recvSocket, m_sendSocket })
		{
			close(socket);
		}
		for (Socket[] pair : new Socket[][] { m_audioSocketPair, m_videoSocketPair })
		{
			if (pair != null)
			{
				close(pair[0]);
				close(pair[1]);
			}
		}
	}

	/**
	 * Closes a socket, logging a failure.
	 */
	private static void close(Socket socket)
	{
		try
		{
			socket.close();
		} catch (IOException e)
		{
			Log.d(LOG_TAG, "closing failed", e);
		}
	}

	/**
	 * Handles a request that arrived on the command socket.
	 * 
	 * @param message
	 *            the request
	 * @param address
	 *            the player's address
	 */
	public abstract void handleMessage(Message message, InetSocketAddress address);

	/**
	 * Takes the next whole request from what has arrived, skipping line ends
	 * and interleaved <code>$</code> frames (the player's RTCP reports).
	 * 
	 * @return the request, or null until it has all arrived
	 */
	private Request nextRequest() throws ParseException
	{
		while (m_received.length() > 0)
		{
			char first = m_received.charAt(0);
			if (first == '\r' || first == '\n')
			{
				m_received.deleteCharAt(0);
			} else if (first == '$')
			{
				if (m_received.length() < 4)
				{
					return null;
				}
				int end = 4 + (m_received.charAt(2) << 8 | m_received.charAt(3));
				if (m_received.length() < end)
				{
					return null;
				}
				m_received.delete(0, end);
			} else
			{
				break;
			}
		}
		int headersEnd = m_received.indexOf("\r\n\r\n");
		if (headersEnd < 0)
		{
			return null;
		}
		String[] lines = m_received.substring(0, headersEnd).split("\r\n");
		Request request = new Request(new RequestLineParser(lines[0]).parse());
		for (int i = 1; i < lines.length; i++)
		{
			int colon = lines[i].indexOf(':');
			if (colon < 1)
			{
				throw new ParseException("not a header line: " + lines[i], 0);
			}
			request.addHeader(m_headerFactory.createHeader(lines[i].substring(0, colon).trim(),
					lines[i].substring(colon + 1).trim()));
		}
		int end = headersEnd + 4 + request.getContentLength().getContentLength();
		if (m_received.length() < end)
		{
			return null;
		}
		if (end > headersEnd + 4)
		{
			request.setMessageContent(m_received.substring(headersEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1));
		}
		m_received.delete(0, end);
		return request;
	}

	/**
	 * Reads what has arrived on the command socket and handles each whole
	 * request; the end of the stream, or a request that cannot be read, ends
	 * the session.
	 */
	private void readRequests()
	{
		try
		{
			m_readBuffer.clear();
			int count = m_recvSocket.read(m_readBuffer);
			if (count < 0)
			{
				endSession();
				return;
			}
			m_received.append(new String(m_readBuffer.array(), 0, count, StandardCharsets.ISO_8859_1));
			Request request;
			while ((request = nextRequest()) != null)
			{
				handleMessage(request, m_recvSocket.getRemoteAddress());
			}
		} catch (IOException | ParseException e)
		{
			Log.d(LOG_TAG, "reading requests failed", e);
			endSession();
		}
	}

	/**
	 * Sends a response on the send socket.
	 * 
	 * @param response
	 *            the response
	 * @throws IOException
	 *             if sending fails
	 */
	public void send(Response response) throws IOException
	{
		m_sendSocket.send(ByteBuffer.wrap(response.toString().getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Sets the properties that describe the stream.
	 * 
	 * @param properties
	 *            the properties
	 */
	public void setProperties(Properties properties)
	{
		m_properties = properties;
	}

}
