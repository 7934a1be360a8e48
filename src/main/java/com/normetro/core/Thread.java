package com.normetro.core;

import android.util.Log;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One thread that reads many channels: each registered channel's handler runs
 * on it whenever the channel has bytes to read or has ended. It stops when it
 * is interrupted.
 */
public class Thread extends java.lang.Thread
{

	/**
	 * The log tag.
	 */
	private static final String						LOG_TAG			= "Thread";

	/**
	 * The selector that waits for the channels.
	 */
	private final Selector							m_selector;

	/**
	 * Registrations waiting for the thread.
	 */
	private final ConcurrentLinkedQueue<Runnable>	m_registrations	= new ConcurrentLinkedQueue<Runnable>();

	/**
	 * Creates the thread; start() runs it.
	 * 
	 * @throws IOException
	 *             if no selector can be opened
	 */
	public Thread() throws IOException
	{
		super(LOG_TAG);
		setDaemon(true);
		m_selector = Selector.open();
	}

	/**
	 * Reads a channel on this thread from now on, until the channel is closed.
	 * 
	 * @param channel
	 *            the channel, made non-blocking here
	 * @param handler
	 *            what reads the channel when it is readable
	 */
	public void register(final SelectableChannel channel, final Runnable handler)
	{
		m_registrations.add(new Runnable()
		{
			public void run()
			{
				try
				{
					channel.configureBlocking(false);
					channel.register(m_selector, SelectionKey.OP_READ, handler);
				} catch (IOException e)
				{
					Log.d(LOG_TAG, "cannot read channel " + channel, e);
				}
			}
		});
		m_selector.wakeup();
	}

	@Override
	public void run()
	{
		try
		{
			while (!isInterrupted())
			{
				m_selector.select();
				Runnable registration;
				while ((registration = m_registrations.poll()) != null)
				{
					registration.run();
				}
				Iterator<SelectionKey> keys = m_selector.selectedKeys().iterator();
				while (keys.hasNext())
				{
					SelectionKey key = keys.next();
					keys.remove();
					if (key.isValid())
					{
						try
						{
							((Runnable) key.attachment()).run();
						} catch (RuntimeException e)
						{
							Log.d(LOG_TAG, "handler failed", e);
						}
					}
				}
			}
		} catch (IOException e)
		{
			Log.d(LOG_TAG, "selector failed", e);
		}
	}

}
