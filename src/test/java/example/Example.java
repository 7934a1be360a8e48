/*
 * Runs three daemon loops on loopback for a fixed time. The first accepts RTSP connections and
 * wraps each one in a ServerSession. The second receives UDP datagrams and hands a separate copy
 * to every session currently in m_playing. The third starts a FwdProxy toward one fixed remote
 * address for each TCP connection it accepts. The RTSP listener adds a session to m_playing when
 * it starts, and the session's endSession removes it, while the relay loop iterates the list at
 * the same time. After the sleep, closing the channels makes the blocked loops throw and stop, and
 * then the shared worker thread is interrupted.
 */
package example;

import android.util.Log;

import com.elnotra.applets.bridgeapplet.FwdProxy;
import com.elnotra.applets.bridgeapplet.FwdProxyListener;
import com.normetro.network.Socket;
import com.normetro.rtsp.RTSPListener;
import com.normetro.rtsp.ServerSession;
import com.normetro.rtsp.message.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the app's part, on loopback, for example.seconds (default 60):
 * RTSP on example.rtspPort (8554), the RTP packets to relay arrive on UDP
 * example.rtpPort (5004), and TCP connections to example.fwdPort (8080) are
 * forwarded to example.remote (127.0.0.1:8000). The SDP properties are taken
 * from the system properties of the same names.
 * Run: mvn -B test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
	private static final String LOG_TAG = "Example";

	/**
	 * Copy-on-write lets the relay loop iterate a snapshot while the RTSP thread adds and removes
	 * sessions, without a ConcurrentModificationException.
	 */
	private final List<ServerSession> m_playing = new CopyOnWriteArrayList<ServerSession>();

	@Test
	public void run() throws Exception
	{
		// Sends Robolectric's Log output to standard out so the Log.d lines can be seen.
		ShadowLog.stream = System.out;
		InetAddress loopback = InetAddress.getLoopbackAddress();
		// Started before any session exists; this one instance is passed to every ServerSession.
		com.normetro.core.Thread thread = new com.normetro.core.Thread();
		thread.start();

		ServerSocketChannel rtsp = ServerSocketChannel.open().bind(
				new InetSocketAddress(loopback, Integer.getInteger("example.rtspPort", 8554)));
		DatagramChannel rtp = DatagramChannel.open().bind(
				new InetSocketAddress(loopback, Integer.getInteger("example.rtpPort", 5004)));
		ServerSocket forwarder = new ServerSocket(Integer.getInteger("example.fwdPort", 8080), 50, loopback);
		// The value must be host:port; without a colon, remote[1] throws.
		String[] remote = System.getProperty("example.remote", "127.0.0.1:8000").split(":");
		final InetSocketAddress remoteAddress = new InetSocketAddress(remote[0], Integer.parseInt(remote[1]));

		final Properties properties = new Properties();
		// Only the two video keys have defaults. The other keys are copied only when set, so an
		// unset key stays absent.
		properties.setProperty("video.rtpmap", System.getProperty("video.rtpmap", "96 H264/90000"));
		properties.setProperty("video.fmtp", System.getProperty("video.fmtp", "96 packetization-mode=1"));
		for (String key : new String[] { "video.framesize", "audio.rtpmap", "audio.fmtp", "audio.ptime" })
		{
			if (System.getProperty(key) != null)
			{
				properties.setProperty(key, System.getProperty(key));
			}
		}
		final RTSPListener listener = new RTSPListener()
		{
			public void rtspSessionCommandReceived(ServerSession session, Request request)
			{
				Log.d(LOG_TAG, request.getMethod() + " " + request.getRequestURI());
			}

			public void rtspSessionDescriptionNeeded(ServerSession session)
			{
				// Every session receives this same Properties object.
				session.setProperties(properties);
			}

			public void rtspSessionStarted(ServerSession session)
			{
				m_playing.add(session);
			}
		};
		final FwdProxyListener fwdListener = new FwdProxyListener()
		{
			public InetSocketAddress getRemoteServerAddr(int clientPort)
			{
				return remoteAddress;
			}

			public void FwdProxyErrCallback(String message, String fwdID)
			{
				Log.d(LOG_TAG, fwdID + " ended: " + message);
			}
		};

		start(() -> {
			while (true)
			{
				SocketChannel channel = rtsp.accept();
				Socket socket = new Socket(channel);
				// The session is kept in no variable; it reaches m_playing only through
				// rtspSessionStarted.
				new ServerSession(thread, socket, socket, listener, false)
				{
					@Override
					public void endSession()
					{
						super.endSession();
						// Taking the session out of m_playing stops the relay loop from feeding
						// it.
						m_playing.remove(this);
					}
				};
			}
		});
		start(() -> {
			ByteBuffer packet = ByteBuffer.allocate(65536);
			while (true)
			{
				// clear resets the buffer before each receive, and flip limits reading to this
				// datagram's bytes. A datagram longer than the buffer has its excess discarded by
				// receive.
				packet.clear();
				rtp.receive(packet);
				packet.flip();
				for (ServerSession session : m_playing)
				{
					// duplicate shares the bytes but has its own position, so put leaves packet
					// unread for the next session. For example, a 1200-byte packet gives each
					// session its own 1200-byte buffer, flipped to position 0 and limit 1200.
					ByteBuffer copy = ByteBuffer.allocate(packet.remaining()).put(packet.duplicate());
					copy.flip();
					// Every datagram is labelled video RTP, whatever it contains.
					session.sourceData(RTSPListener.RTPChannel.VIDEO, RTSPListener.ProtocolChannel.RTP, copy);
				}
			}
		});
		start(() -> {
			for (int id = 1;; id++)
			{
				// The id counts up from 1, so each proxy has its own name (fwd1, fwd2, ...), which
				// the error callback logs.
				new FwdProxy(fwdListener, "fwd" + id, forwarder.accept(), null, 0, Proxy.NO_PROXY).start();
			}
		});
		Log.d(LOG_TAG, "RTSP on " + rtsp.getLocalAddress() + ", RTP in on " + rtp.getLocalAddress()
				+ ", forwarder on " + forwarder.getLocalSocketAddress() + " to " + remoteAddress);
		// The test thread blocks here for the whole run, 60 seconds by default.
		Thread.sleep(1000L * Integer.getInteger("example.seconds", 60));
		rtsp.close();
		rtp.close();
		forwarder.close();
		thread.interrupt();
	}

	/**
	 * Lets the loop lambdas throw IOException, which Runnable does not allow.
	 */
	private interface Loop
	{
		void run() throws IOException;
	}

	private static void start(Loop loop)
	{
		// An IOException, such as the one thrown when a channel is closed at the end, stops the
		// loop with a log line. Any other exception ends the thread without one.
		Thread thread = new Thread(() -> {
			try
			{
				loop.run();
			} catch (IOException e)
			{
				Log.d(LOG_TAG, "stopped: " + e);
			}
		});
		// Daemon threads do not keep the JVM running once the test returns.
		thread.setDaemon(true);
		thread.start();
	}
}
