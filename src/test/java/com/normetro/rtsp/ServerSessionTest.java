/*
 * Drives ServerSession over a real loopback TCP connection, with the test acting as an RTSP player
 * that writes requests and reads responses byte by byte. Each test calls connect, which wires the
 * session to a listener that records events in m_events and hands the SDP properties over on
 * request. The test then sends requests through request or send and checks the responses, the RTP
 * relayed by UDP or interleaved on the connection, the statistics counters, and how the session
 * ends. The session is given the com.normetro.core.Thread that is started before each test and
 * interrupted after it.
 */
package com.normetro.rtsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.normetro.network.Socket;
import com.normetro.rtsp.RTSPListener.ProtocolChannel;
import com.normetro.rtsp.RTSPListener.RTPChannel;
import com.normetro.rtsp.message.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ServerSessionTest
{
	private static final String			URI			= "rtsp://127.0.0.1/live";

	private final InetAddress			m_loopback	= InetAddress.getLoopbackAddress();

	private final List<String>			m_events	= new CopyOnWriteArrayList<String>();

	/**
	 * Counted down by the overridden endSession, so a test can wait for the session to end.
	 */
	private final CountDownLatch		m_ended		= new CountDownLatch(1);

	private com.normetro.core.Thread	m_thread;

	private java.net.Socket				m_player;

	private DataInputStream				m_in;

	private ServerSession				m_session;

	private Properties					m_properties;

	/**
	 * The CSeq of the last request sent. send increments it before writing, so the first request
	 * has CSeq 1, and the count carries on across reconnects.
	 */
	private int							m_cseq;

	@Before
	public void startThread() throws IOException
	{
		m_thread = new com.normetro.core.Thread();
		m_thread.start();
		m_properties = new Properties();
		// SDP properties keyed by media and attribute, each value starting with its payload type:
		// 96 for video, 97 for audio.
		m_properties.setProperty("video.rtpmap", "96 H264/90000");
		m_properties.setProperty("video.fmtp", "96 packetization-mode=1");
		m_properties.setProperty("video.framesize", "96 320-240");
		m_properties.setProperty("audio.rtpmap", "97 MPEG4-GENERIC/44100/2");
		m_properties.setProperty("audio.fmtp", "97 streamtype=5");
		m_properties.setProperty("audio.ptime", "20");
	}

	@After
	public void stop() throws IOException
	{
		m_player.close();
		m_thread.interrupt();
	}

	private void connect(boolean disableAudio) throws IOException
	{
		// Port 0 takes a free port; the listening channel is closed right after its one accept.
		ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress(m_loopback, 0));
		m_player = new java.net.Socket(m_loopback, server.socket().getLocalPort());
		m_player.setSoTimeout(5000);
		m_in = new DataInputStream(m_player.getInputStream());
		// The same wrapped connection is passed to the session for both of its socket arguments.
		Socket socket = new Socket(server.accept());
		server.close();
		m_session = new ServerSession(m_thread, socket, socket, new RTSPListener()
		{
			public void rtspSessionCommandReceived(ServerSession session, Request request)
			{
				m_events.add(request.getMethod());
			}

			public void rtspSessionDescriptionNeeded(ServerSession session)
			{
				m_events.add("description");
				// Left null by a test that wants DESCRIBE to wait until it sets the properties
				// itself.
				if (m_properties != null)
				{
					session.setProperties(m_properties);
				}
			}

			public void rtspSessionStarted(ServerSession session)
			{
				m_events.add("started");
			}
		}, disableAudio)
		{
			@Override
			public void endSession()
			{
				// The latch counts down only after the session's own ending has run.
				super.endSession();
				m_ended.countDown();
			}
		};
	}

	private void send(String method, String uri, String headers) throws IOException
	{
		// Every header in headers must end with CRLF; the extra CRLF here ends the header block.
		m_player.getOutputStream().write((method + " " + uri + " RTSP/1.0\r\nCSeq: " + ++m_cseq + "\r\n" + headers
				+ "\r\n").getBytes(StandardCharsets.ISO_8859_1));
	}

	private String response() throws IOException
	{
		StringBuilder text = new StringBuilder();
		// Reads single bytes up to the blank line so that nothing past the headers is consumed,
		// then reads exactly Content-Length body bytes. A response without Content-Length fails in
		// find.
		while (text.indexOf("\r\n\r\n") < 0)
		{
			text.append((char) m_in.readUnsignedByte());
		}
		byte[] body = new byte[Integer.parseInt(find("Content-Length: (\\d+)", text.toString()))];
		m_in.readFully(body);
		return text.append(new String(body, StandardCharsets.ISO_8859_1)).toString();
	}

	private String request(String method, String uri, String headers) throws IOException
	{
		send(method, uri, headers);
		String response = response();
		// A success response must carry the request's CSeq as its first header, which
		// createResponse copies from the request.
		assertTrue(response, response.startsWith("RTSP/1.0 200 OK\r\nCSeq: " + m_cseq + "\r\n"));
		return response;
	}

	private static String find(String regex, String text)
	{
		Matcher matcher = Pattern.compile(regex).matcher(text);
		assertTrue(text, matcher.find());
		return matcher.group(1);
	}

	private static ByteBuffer rtp(int sequenceNumber, boolean marker)
	{
		ByteBuffer packet = ByteBuffer.allocate(16);
		// The RTP header follows the standard. 0x80 is version 2 with no padding, extension or
		// CSRC, and the second byte is payload type 96 (0x60), with the marker bit added to give
		// 0xe0.
		packet.put((byte) 0x80).put((byte) (marker ? 0xe0 : 0x60)).putShort((short) sequenceNumber);
		// Timestamp 1000 and SSRC 42, then a 4-byte payload repeating the sequence number, so
		// every packet is 16 bytes and carries its own number.
		packet.putInt(1000).putInt(42).putInt(sequenceNumber);
		packet.flip();
		return packet;
	}

	private static void assertReceives(DatagramSocket socket, ByteBuffer expected) throws IOException
	{
		DatagramPacket packet = new DatagramPacket(new byte[100], 100);
		socket.receive(packet);
		// array gives the whole 16-byte backing array, which must equal the datagram exactly.
		assertArrayEquals(expected.array(), java.util.Arrays.copyOf(packet.getData(), packet.getLength()));
	}

	@Test
	public void servesAPlayerAndRelaysRTPOverUDP() throws Exception
	{
		connect(false);
		DatagramSocket video = new DatagramSocket(0, m_loopback);
		DatagramSocket audio = new DatagramSocket(0, m_loopback);
		// 300 ms makes a receive fail fast while a packet should still be held.
		video.setSoTimeout(300);

		String options = request("OPTIONS", URI, "");
		for (String method : new String[] { "DESCRIBE", "SETUP", "PLAY", "PAUSE", "TEARDOWN" })
		{
			assertTrue(options, options.contains("Public: " + method + "\r\n"));
		}
		String sdp = request("DESCRIBE", URI, "Accept: application/sdp\r\n");
		assertTrue(sdp, sdp.contains("Content-Type: application/sdp\r\n"));
		assertTrue(sdp, sdp.contains("\r\n\r\nv=0\r\no=- "));
		assertTrue(sdp, sdp.contains("\r\nm=video 0 RTP/AVP 96\r\nb=AS:1536\r\na=rtpmap:96 H264/90000\r\n"
				+ "a=control:trackID=1\r\na=fmtp:96 packetization-mode=1\r\na=framesize:96 320-240\r\n"));
		assertTrue(sdp, sdp.endsWith("\r\nm=audio 0 RTP/AVP 97\r\nb=AS:16\r\na=rtpmap:97 MPEG4-GENERIC/44100/2\r\n"
				+ "a=control:trackID=2\r\na=fmtp:97 streamtype=5\r\na=ptime:20\r\n"));

		int port = video.getLocalPort();
		String setup = request("SETUP", URI + "/trackID=1", "Transport: RTP/AVP;unicast;client_port=" + port + "-"
				+ (port + 1) + "\r\n");
		// The server adds the lower transport UDP, echoes the client ports and appends its own
		// port pair; the group captures the first server port.
		int serverPort = Integer.parseInt(find("Transport: RTP/AVP/UDP;unicast;client_port=" + port + "-" + (port + 1)
				+ ";server_port=(\\d+)-", setup));
		// The server ports must be consecutive.
		assertTrue(setup, setup.contains("-" + (serverPort + 1) + "\r\n"));
		// The session ID is everything before the timeout parameter, which must be 60.
		String session = find("Session: ([^;\r]+);timeout=60\r\n", setup);
		request("SETUP", URI + "/trackID=2", "Transport: RTP/AVP;unicast;client_port=" + audio.getLocalPort() + "-"
				+ (audio.getLocalPort() + 1) + "\r\nSession: " + session + "\r\n");

		String play = request("PLAY", URI, "Session: " + session + "\r\n");
		assertTrue(play, play.contains("Session: " + session + ";timeout=60\r\n"));
		assertTrue(play, play.contains("RTP-Info: url=" + URI + "/trackID=1;"));
		assertTrue(play, play.contains("Range: npt="));
		// the listener hears of the start once the response is sent
		for (int wait = 0; !m_events.contains("started") && wait < 50; wait++)
		{
			// Polls up to 50 times at 100 ms each, since the started event comes after the
			// response that the test has already read.
			Thread.sleep(100);
		}
		assertEquals("started", m_events.get(m_events.size() - 1));

		// held for the jitter window, then sent in order as later packets arrive
		m_session.sourceData(RTPChannel.VIDEO, ProtocolChannel.RTP, rtp(1, false));
		try
		{
			// Packet 1 alone must be held, so this receive must time out after 300 ms.
			video.receive(new DatagramPacket(new byte[100], 100));
			fail("sent within the jitter window");
		} catch (SocketTimeoutException e)
		{
			// held
		}
		Thread.sleep(600);
		// After the 600 ms pause, the arrival of packet 2 must release packet 1.
		m_session.sourceData(RTPChannel.VIDEO, ProtocolChannel.RTP, rtp(2, true));
		assertReceives(video, rtp(1, false));
		Thread.sleep(600);
		m_session.sourceData(RTPChannel.VIDEO, ProtocolChannel.RTP, rtp(5, false));
		m_session.sourceData(RTPChannel.AUDIO, ProtocolChannel.RTP, rtp(7, false));
		assertReceives(video, rtp(2, true));
		assertReceives(video, rtp(5, false));
		assertReceives(audio, rtp(7, false));
		// Expected counts are 3 received, 2 dropped, 1 frame (packet 2 is the only packet with the
		// marker bit) and 4 sent, one for each datagram read above.
		assertEquals(3, m_session.m_nRxPkts);
		assertEquals(2, m_session.m_nRxPktDropped);
		assertEquals(1, m_session.m_nRxFrames);
		assertEquals(4, m_session.m_nTxPkts);
		m_session.resetStats();
		assertEquals(0, m_session.m_nRxPkts + m_session.m_nRxPktDropped + m_session.m_nTxPkts);

		request("PAUSE", URI, "Session: " + session + "\r\n");
		assertEquals("PAUSE", m_events.get(m_events.size() - 1));
		// While the session is paused, source data is not sent, so the send count stays zero.
		m_session.sourceData(RTPChannel.VIDEO, ProtocolChannel.RTP, rtp(6, false));
		assertEquals(0, m_session.m_nTxPkts);

		// TEARDOWN is answered with 200 before the connection is closed, so the read after it sees
		// end of stream.
		request("TEARDOWN", URI, "Session: " + session + "\r\n");
		// answered, then released
		assertEquals(-1, m_in.read());
	}

	@Test
	public void answersDescribeOnceTheListenerSetsTheProperties() throws Exception
	{
		Properties properties = m_properties;
		// With no properties, the listener cannot answer the description request, so DESCRIBE must
		// stay pending.
		m_properties = null;
		connect(false);

		send("DESCRIBE", URI, "");
		Thread.sleep(300);
		// No byte of a response may have arrived 300 ms after DESCRIBE.
		assertEquals(0, m_in.available());
		assertEquals("description", m_events.get(0));
		// Without its rtpmap the audio media is left out, so the SDP ends with the video
		// attributes.
		properties.remove("audio.rtpmap");
		m_session.setProperties(properties);

		String sdp = response();
		assertTrue(sdp, sdp.startsWith("RTSP/1.0 200 OK\r\nCSeq: 1\r\n"));
		assertTrue(sdp, sdp.endsWith("a=framesize:96 320-240\r\n"));

		// Closing the player's sending side makes the session close the connection and run
		// endSession.
		m_player.shutdownOutput();
		assertEquals(-1, m_in.read());
		assertTrue(m_ended.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void framesRTPOnTheConnectionWhenInterleavedAndDropsDisabledAudio() throws Exception
	{
		// true disables audio, whose packets must then never be framed.
		connect(true);

		String setup = request("SETUP", URI + "/trackID=1", "Transport: RTP/AVP/TCP;unicast;interleaved=4-5\r\n");
		// The player asked for channels 4-5, but the server answers with channels 0-1 and frames
		// video on them.
		assertTrue(setup, setup.contains("Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n"));
		request("SETUP", URI + "/trackID=2", "Transport: RTP/AVP/TCP;unicast;interleaved=6-7\r\n");
		// the player's RTCP report comes framed too, before its next request
		m_player.getOutputStream().write(new byte[] { '$', 1, 0, 3, 'r', 'r', '\r' });
		// The frame written just before holds $, channel 1 and a length of 3 covering rr and a CR;
		// the session must skip it to read PLAY.
		request("PLAY", URI, "");

		// Audio is disabled, so this packet must not appear on the connection.
		m_session.sourceData(RTPChannel.AUDIO, ProtocolChannel.RTP, rtp(1, false));
		m_session.sourceData(RTPChannel.VIDEO, ProtocolChannel.RTP, rtp(1, false));
		// Each pause gives the jitter window time to release what it holds, so the three video
		// frames arrive in order.
		Thread.sleep(600);
		m_session.sourceData(RTPChannel.VIDEO, ProtocolChannel.RTCP, rtp(2, false));
		Thread.sleep(600);
		m_session.sourceData(RTPChannel.VIDEO, ProtocolChannel.RTP, rtp(3, false));

		// RTP goes on channel 0 and RTCP on channel 1. Each frame is $, the channel, a 2-byte
		// length of 16, then the packet.
		int[] channels = { 0, 1, 0 };
		for (int i = 0; i < channels.length; i++)
		{
			byte[] frame = new byte[20];
			m_in.readFully(frame);
			assertArrayEquals(new byte[] { '$', (byte) channels[i], 0, 16 }, java.util.Arrays.copyOf(frame, 4));
			assertArrayEquals(rtp(i + 1, false).array(), java.util.Arrays.copyOfRange(frame, 4, 20));
		}
		// Nothing more is waiting, so the audio packet was dropped.
		assertEquals(0, m_in.available());
	}

	@Test
	public void answersASetupItCannotServeWith500AndReleasesTheSession() throws Exception
	{
		// First an unknown track with a valid transport, then a known track with no Transport
		// header; both must get 500.
		for (String headers : new String[] { "Transport: RTP/AVP;unicast;client_port=5000-5001\r\n", "" })
		{
			connect(false);
			send("SETUP", URI + (headers.isEmpty() ? "/trackID=1" : "/trackID=9"), headers);
			// The 500 answer has only the copied CSeq and a zero Content-Length, and the
			// connection is closed after it.
			assertEquals("RTSP/1.0 500 Internal Server Error\r\nCSeq: " + m_cseq + "\r\nContent-Length: 0\r\n\r\n",
					response());
			assertEquals(-1, m_in.read());
			// Closed before the next pass replaces m_player; CSeq keeps counting across the two
			// connections.
			m_player.close();
		}
	}
}
