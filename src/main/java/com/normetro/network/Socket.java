package com.normetro.network;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.NetworkChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.locks.LockSupport;

/**
 * A TCP connection, or a UDP socket that sends to one address.
 */
public class Socket
{

	/**
	 * The TCP or UDP channel.
	 */
	private final SelectableChannel	m_channel;

	/**
	 * Where a UDP socket sends to; null for TCP.
	 */
	private final SocketAddress		m_remoteAddress;

	/**
	 * Wraps a TCP connection.
	 * 
	 * @param channel
	 *            the connected channel
	 */
	public Socket(SocketChannel channel)
	{
		m_channel = channel;
		m_remoteAddress = null;
	}

	/**
	 * Wraps a UDP socket that sends to one address.
	 * 
	 * @param channel
	 *            the bound channel
	 * @param remoteAddress
	 *            where it sends to
	 */
	public Socket(DatagramChannel channel, SocketAddress remoteAddress)
	{
		m_channel = channel;
		m_remoteAddress = remoteAddress;
	}

	/**
	 * Closes the socket.
	 * 
	 * @throws IOException
	 *             if closing fails
	 */
	public void close() throws IOException
	{
		m_channel.close();
	}

	/**
	 * Returns the channel, to read it on a core Thread.
	 * 
	 * @return the channel
	 */
	public SelectableChannel getChannel()
	{
		return m_channel;
	}

	/**
	 * Returns the address that the socket is bound to.
	 * 
	 * @return the local address
	 * @throws IOException
	 *             if the socket is closed
	 */
	public InetSocketAddress getLocalAddress() throws IOException
	{
		return (InetSocketAddress) ((NetworkChannel) m_channel).getLocalAddress();
	}

	/**
	 * Returns the address of the other end of a TCP connection.
	 * 
	 * @return the remote address
	 * @throws IOException
	 *             if the socket is closed
	 */
	public InetSocketAddress getRemoteAddress() throws IOException
	{
		return (InetSocketAddress) ((SocketChannel) m_channel).getRemoteAddress();
	}

	/**
	 * Reads from a TCP connection.
	 * 
	 * @param buffer
	 *            the buffer to read into
	 * @return the number of bytes read, or -1 at the end of the stream
	 * @throws IOException
	 *             if reading fails
	 */
	public int read(ByteBuffer buffer) throws IOException
	{
		return ((SocketChannel) m_channel).read(buffer);
	}

	/**
	 * Sends the bytes from the buffer's position to its limit, as one datagram
	 * on UDP; the buffer is left as it was.
	 * 
	 * @param buffer
	 *            the bytes
	 * @throws IOException
	 *             if sending fails
	 */
	public synchronized void send(ByteBuffer buffer) throws IOException
	{
		ByteBuffer data = buffer.duplicate();
		if (m_remoteAddress != null)
		{
			((DatagramChannel) m_channel).send(data, m_remoteAddress);
			return;
		}
		while (data.hasRemaining())
		{
			// a non-blocking connection takes nothing while its send buffer is full
			if (((SocketChannel) m_channel).write(data) == 0)
			{
				LockSupport.parkNanos(1000000L);
			}
		}
	}

}
